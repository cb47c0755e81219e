/*
 * Hosts the game: a GLSurfaceView whose renderer drives the native engine, with a splash image
 * over it in a FrameLayout until the first frame is drawn. onCreate builds the views, starts the
 * audio thread and, where available, the Choreographer thread, then loads sounds, sets up
 * leaderboards, achievements and optional Google sign-in, creates AdMob and AdColony support from
 * ids looked up by resource name, and creates the download, image, share and mail helpers.
 * onResume and onPause forward the lifecycle to these. The engine calls back to report finished
 * games to leaderboards and to schedule local notifications.
 */
package com.selnedor.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.selnedor.ads.AdColonySDKSupport;
import com.selnedor.ads.AdMobSDKSupport;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.util.DownloadFileManager;
import com.selnedor.game.util.Emailer;
import com.selnedor.game.util.FileDownloadManagerBase;
import com.selnedor.game.util.ImagePicker;
import com.selnedor.game.util.ShareSupport;
import com.selnedor.game.util.TinyFileDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game screen: the engine's GL surface with the splash image over it until the engine has
 * drawn its first frame. Owns the audio thread, the ad, download, image, share and mail helpers,
 * and the leaderboards that finished games go to.
 */
public abstract class GameActivity extends GameActivityBase
{
    static
    {
        // Runs once when the class loads, before any instance exists, so the native methods at the
        // end resolve when the renderer first calls them.
        System.loadLibrary("spookygame");
    }

    private static final String TAG = "GameActivity";

    // resource ids, filled by the application
    public static int R_DEFAULT_2X = 0;
    /**
     * These fields must hold real ids before onCreate runs: onCreate passes R_DEFAULT_2X to the
     * splash view, and fillSoundsMap reads R_APP_SOUNDS_PATH.
     */
    public static int R_ICON = 0;
    public static int R_APP_BILLING_NOT_SUPPORTED_MESSAGE = 0;
    public static int R_APP_BILLING_NOT_SUPPORTED_TITLE = 0;
    public static int R_APP_FLURRY_ID = 0;
    public static int R_APP_GOOGLE_ADS_ID = 0;
    public static int R_APP_NAME = 0;
    public static int R_APP_RESTORING_TRANSACTIONS = 0;
    public static int R_APP_SOUNDS_PATH = 0;
    public static int R_APP_CANNOT_CONNECT_TITLE = 0;
    public static int R_APP_CANNOT_CONNECT_MESSAGE = 0;
    public static int R_APP_LEARN_MORE = 0;
    public static int R_APP_HELP_URL = 0;
    // R_APP_DATA_PATH is GameActivityBase's, which reads it.

    /**
     * Keyed by game mode (leaderboards) or name (achievements); values are the service's ids.
     */
    protected HashMap<String, String> m_leaderboard_ids = new HashMap<String, String>();
    protected HashMap<String, String> m_achievement_ids = new HashMap<String, String>();
    /**
     * True between onResume and onPause.
     */
    protected boolean appInFront = false;

    private FrameLayout m_layout = null;
    private ImageView m_splashView = null;
    private ChoreographerThread m_choreographerThread = null;
    private AudioPoolThread m_audioPoolThread = null;
    /**
     * Set on the GL thread once nativeInit has run.
     */
    private volatile boolean m_engine_ready = false;
    /**
     * Read and written only in onDrawFrame on the GL thread, so unlike m_engine_ready it does not
     * need to be volatile.
     */
    private boolean m_first_frame_drawn = false;

    private AdMobSDKSupport m_adMobSupport = null;
    private AdColonySDKSupport m_adColonySupport = null;
    private FileDownloadManagerBase m_downloadManager = null;
    private ImagePicker m_imagePicker = null;
    private ShareSupport m_shareSupport = null;
    private Emailer m_emailer = null;

    /**
     * Hold the last game reported by onGameOver; the getters below return these values.
     */
    private int m_game_mode = 0;
    private int m_game_result = 0;
    private int m_game_minor_result = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_glSurfaceView = new GLSurfaceView(this);
        // setRenderer starts the GL thread, which later calls nativeInit, nativeResize and
        // nativeRender through GameRenderer.
        m_glSurfaceView.setRenderer(new GameRenderer());
        // The Choreographer thread exists only when isAvailable() is true, so each later use
        // checks it for null.
        if (ChoreographerThread.isAvailable())
        {
            m_choreographerThread = new ChoreographerThread(m_glSurfaceView);
            // Nothing on this side can end its looper, so it must not keep the process alive.
            m_choreographerThread.setDaemon(true);
            m_choreographerThread.start();
        }

        // The splash image covers the surface until the engine has drawn its first frame.
        m_splashView = new ImageView(this);
        m_splashView.setImageResource(R_DEFAULT_2X);
        m_splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        m_layout = new FrameLayout(this);
        m_layout.addView(m_glSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the FrameLayout draws the splash view above the surface until
        // hideSplash removes it.
        m_layout.addView(m_splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(m_layout);

        m_audioPoolThread = new AudioPoolThread();
        m_audioPoolThread.start();
        // fillSoundsMap and preloadAllMusic hand their work to the audio thread, so that thread is
        // started first.
        fillSoundsMap();
        preloadAllMusic();

        initLeaderboards();
        initAchievements();

        if (isGoogleSignInAllowed())
        {
            GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn();
        }

        // A placement goes into the table only if its ad unit id resource exists; missing
        // placements are left out rather than stored as null, which Hashtable does not accept.
        Hashtable<String, String> native_ad_ids = new Hashtable<String, String>();
        String[] native_ad_placements = new String[] {
                AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_MENU,
                AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_GAMEPLAY,
                AdMobSDKSupport.R_ADMOB_NATIVE_INTERSTITIAL_AD,
                AdMobSDKSupport.R_ADMOB_NATIVE_CUSTOM_AD };
        for (String placement : native_ad_placements)
        {
            String ad_unit_id = getResourceString(placement, AdMobSDKSupport.RESOURCE_TYPE);
            if (ad_unit_id != null)
                native_ad_ids.put(placement, ad_unit_id);
        }
        m_adMobSupport = new AdMobSDKSupport(this,
                getResourceString(AdMobSDKSupport.R_BANNER_AD_UNIT_ID, AdMobSDKSupport.RESOURCE_TYPE),
                getResourceString(AdMobSDKSupport.R_INTERSTITIAL_AD_UNIT_ID, AdMobSDKSupport.RESOURCE_TYPE),
                getResourceString(AdMobSDKSupport.R_INTERSTITIAL_VIDEO_AD_UNIT_ID, AdMobSDKSupport.RESOURCE_TYPE),
                native_ad_ids);
        m_adColonySupport = new AdColonySDKSupport(this,
                getResourceString(AdColonySDKSupport.R_APP_ID, AdColonySDKSupport.RESOURCE_TYPE),
                getResourceString(AdColonySDKSupport.R_INTERSTITIAL_ZONE_ID, AdColonySDKSupport.RESOURCE_TYPE),
                getResourceString(AdColonySDKSupport.R_REWARDED_ZONE_ID, AdColonySDKSupport.RESOURCE_TYPE),
                getResourceString(AdColonySDKSupport.R_DOUBLE_COINS_ZONE_ID, AdColonySDKSupport.RESOURCE_TYPE),
                getResourceString(AdColonySDKSupport.R_CONTINUE_GAME_ZONE_ID, AdColonySDKSupport.RESOURCE_TYPE));

        // The system download manager needs external storage to download to.
        if (getGameExternalStorageDataPath() != null)
            m_downloadManager = new DownloadFileManager(this);
        else
            m_downloadManager = new TinyFileDownloadManager(this);

        m_imagePicker = new ImagePicker(this);
        m_shareSupport = new ShareSupport(this);
        m_emailer = new Emailer(this);
    }

    /**
     * Null when the app has no resource of that name and type.
     */
    private String getResourceString(String name, String type)
    {
        // getIdentifier returns 0 when the package has no resource with that name and type.
        int id = getResources().getIdentifier(name, type, getPackageName());
        return (id != 0) ? getString(id) : null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        appInFront = true;
        // Resume order is GL surface, frame pacing, music, downloads, then ads; onPause undoes
        // them in reverse order before super.onPause.
        m_glSurfaceView.onResume();
        if (m_choreographerThread != null)
            m_choreographerThread.resumeRendering();
        m_audioPoolThread.musicResume();
        m_downloadManager.onResume();
        m_adColonySupport.resume();
    }

    @Override
    protected void onPause()
    {
        appInFront = false;
        m_adColonySupport.pause();
        m_downloadManager.onPause();
        m_audioPoolThread.musicPause();
        if (m_choreographerThread != null)
            m_choreographerThread.pauseRendering();
        m_glSurfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Resets the audio thread before the base class tears down.
        m_audioPoolThread.reset();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        m_adColonySupport.backPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker sees each result first; only when it returns false is the result
        // offered to share support.
        if (!m_imagePicker.onActivityResult(requestCode, resultCode, data))
            m_shareSupport.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isReady()
    {
        // Written on the GL thread and read from other threads, which is why m_engine_ready is
        // volatile.
        return m_engine_ready;
    }

    /**
     * Runs on the UI thread once the splash image is gone.
     */
    protected void onSplashHidden()
    {
    }

    protected boolean inner_disable_web_view()
    {
        return false;
    }

    public void logAnalyticsEvent(String event)
    {
        Log.i(TAG, "analytics event: " + event);
    }

    // web view helpers
    public void openHTMLFile(final WebView web_view, final String url, final boolean isFile)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                web_view.loadUrl(isFile ? Uri.fromFile(new File(url)).toString() : url);
                web_view.setVisibility(View.VISIBLE);
            }
        });
    }

    public boolean isWebViewShown(WebView web_view)
    {
        return web_view.getVisibility() == View.VISIBLE;
    }

    public void exitWebView(WebView web_view)
    {
        web_view.stopLoading();
        web_view.setVisibility(View.GONE);
    }

    public void loadInsideWebView(final WebView web_view, final String content, final String base_url)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // base_url is used to resolve relative links and resources in content.
                web_view.loadDataWithBaseURL(base_url, content, "text/html", "UTF-8", null);
            }
        });
    }

    // sounds and music
    protected void fillSoundsMap()
    {
        fillSoundMap(getString(R_APP_SOUNDS_PATH));
    }

    /**
     * Loads every sound of an asset folder. AudioPool keys sounds by folder plus file name and
     * looks them up with a leading separator, so the folder gets one.
     */
    protected void fillSoundMap(String folder)
    {
        // For example, "sounds" becomes "/sounds", while "/sounds" stays unchanged.
        if (!folder.startsWith(File.separator))
            folder = File.separator + folder;
        m_audioPoolThread.soundLoad(this, folder);
    }

    protected void preloadAllMusic()
    {
    }

    protected void loadBackgroundMusic(String folder)
    {
        m_audioPoolThread.musicLoad(this, folder);
    }

    protected abstract String getNotificationSoundPath();

    protected boolean isGoogleSignInAllowed()
    {
        return false;
    }

    protected void initLeaderboards()
    {
        // The base versions leave both maps empty, so onGameOver finds no leaderboard unless an
        // override fills them.
        m_leaderboard_ids.clear();
    }

    protected void initAchievements()
    {
        m_achievement_ids.clear();
    }

    protected int getGameResult()
    {
        return m_game_result;
    }

    protected int getGameMode()
    {
        return m_game_mode;
    }

    protected int getGameMinorResult()
    {
        return m_game_minor_result;
    }

    /**
     * Called by the engine when a game ends. The score goes to the mode's leaderboard when a
     * player is signed in.
     */
    public void onGameOver(int mode, int result, int minor_result)
    {
        m_game_mode = mode;
        m_game_result = result;
        m_game_minor_result = minor_result;
        Log.i(TAG, "onGameOver(" + mode + ", " + result + ", " + minor_result + ")");

        // Leaderboards are keyed by the mode as a decimal string; mode 3 looks up "3". Both a
        // leaderboard id and a signed-in account are needed to submit.
        String leaderboard_id = m_leaderboard_ids.get(String.valueOf(mode));
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (leaderboard_id != null && account != null)
        {
            // The submitted score comes from getGameResult(), so an override of that method
            // changes what is sent.
            Games.getLeaderboardsClient(this, account).submitScore(leaderboard_id, getGameResult());
        }
    }

    /**
     * Called by the engine: AlarmReceiver posts the notification after delay_seconds. One alarm is
     * kept per type; a new one of the same type replaces it.
     */
    public void scheduleLocalNotification(String title, String text, String type, int delay_seconds)
    {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_text", text);
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_sound_path", getNotificationSoundPath());
        // The request code is the hashCode of type, so another call with the same type matches the
        // same PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new extras. Setting the alarm
        // again replaces the earlier one. A null type uses code 0.
        PendingIntent pending_intent = PendingIntent.getBroadcast(this,
                (type != null) ? type.hashCode() : 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm_manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Multiplying by 1000L keeps the product a long: an int product would overflow for delays
        // above 2147483 seconds, about 24.8 days. RTC_WAKEUP wakes the device at that wall-clock
        // time.
        alarm_manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay_seconds * 1000L, pending_intent);
    }

    private void hideSplash()
    {
        // The null check removes the splash once, and onSplashHidden runs only with that removal.
        if (m_splashView != null)
        {
            m_layout.removeView(m_splashView);
            m_splashView = null;
            onSplashHidden();
        }
    }

    private class GameRenderer implements GLSurfaceView.Renderer
    {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            // The engine counts as ready only after nativeInit has returned; GLSurfaceView calls
            // this again whenever it creates a new surface and context.
            nativeInit();
            m_engine_ready = true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            nativeResize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            nativeRender();
            // Only the first drawn frame posts hideSplash, because views must be removed on the UI
            // thread, not on the GL thread.
            if (!m_first_frame_drawn)
            {
                m_first_frame_drawn = true;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        hideSplash();
                    }
                });
            }
        }
    }

    // engine natives of the renderer, called on the GL thread
    private native void nativeInit();
    private native void nativeResize(int width, int height);
    private native void nativeRender();
}
