/*
 * Bridges push messages, launch intents, Android backup and an optional overlay WebView to native
 * code. startGame captures the current intent's extras and whether its action marks an FCM
 * message. onResume then hands the extra keys to native once, and if native declines,
 * onSplashHidden resends them through the GL surface. Two local broadcast receivers, registered in
 * onResume and removed in onPause, forward token refreshes and in-front notifications. Lifecycle
 * methods mirror running and in-front state into default shared preferences, which the
 * notification receiver reads back.
 */
package com.selnedor.game.ge;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selnedor.game.GameActivity;
import com.selnedor.game.shared.PaperWebViewClient;

import java.util.Iterator;
import java.util.Set;

public abstract class GameEngineActivity extends GameActivity
{
    // paper web view related
    protected WebView m_paperWebView = null;

    private static final String TAG        = "GameEngineActivity";
    /**
     * Set by onResume when native declines the launch data. onSplashHidden clears it and resends
     * that data.
     */
    private boolean m_start_game_mode_on_splash_hidden = false;
    /**
     * One-shot flag armed by startGame, so onResume processes launch data once per captured intent
     * rather than on every resume.
     */
    private boolean m_call_native_start_trigger = false;

    // FCM message related
    private Bundle m_fcm_msg_data = null;
    /**
     * True when the captured intent's action is shs_action_handle_fcm. It selects
     * nativeTryToProcessFCM over nativeTryToProcessUri.
     */
    private boolean m_is_fcm_data = false;

    // FCM Broadcast Receivers
    private BroadcastReceiver m_fcm_registration_broadcast_receiver = null;
    private BroadcastReceiver m_fcm_notification_broadcast_receiver = null;
    /**
     * Last known registration token, set by a successful broadcast or from preferences in
     * onSplashHidden.
     */
    private String m_fcm_regID = null;

    /**
     * Both stay null when the app defines no backup prefix resource, which makes the two request
     * methods below no-ops.
     */
    private BackupManager m_backupManager = null;
    private RestoreObserver m_backupRestoreObserver = null;

    public void requestBackupCommit()
    {
        if (m_backupManager != null)
        {
            m_backupManager.dataChanged();
        }
    }

    public void requestBackupRestore()
    {
        if (m_backupManager != null)
        {
            // Restore progress is reported to m_backupRestoreObserver, which forwards the final
            // result to native.
            m_backupManager.requestRestore(m_backupRestoreObserver);
        }
    }

    /**
     * The stored intent must be replaced before startGame, because startGame reads getIntent();
     * without this the previous launch data would be captured again.
     */
    @Override
    protected void onNewIntent(Intent _intent)
    {
        super.onNewIntent(_intent);

        // update the intent with the most recent one
        setIntent(_intent);
        // when start google message / action, start the app
        startGame();
    }

    /**
     * Snapshots launch data from getIntent(); the extras may be null, in which case onResume takes
     * the normal-mode branch. Example: action shs_action_handle_fcm gives m_is_fcm_data true,
     * while any other or null action gives false.
     */
    private void startGame()
    {
        m_call_native_start_trigger = true;
        m_fcm_msg_data = getIntent().getExtras();
        String action = getIntent().getAction();
        m_is_fcm_data = (action != null) ?  (action.compareTo("shs_action_handle_fcm") == 0) : false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate(" + (savedInstanceState != null ? savedInstanceState.toString() : "null") + ")");

        // Does the app requires backup restore capabilities
        int app_prefix_for_save_files_id = getResources().getIdentifier("APP_PREFIX_FOR_SAVE_FILES", "string", getPackageName());
        // getIdentifier returns 0 when the string resource is absent, so backup support is set up
        // only for apps that define APP_PREFIX_FOR_SAVE_FILES.
        if (app_prefix_for_save_files_id != 0)
        {
            m_backupManager = new BackupManager(this);
            m_backupRestoreObserver = new RestoreObserver()
            {
                public void restoreStarting(int numPackages)
                {
                    super.restoreStarting(numPackages);
                    Log.d("RestoreObserver", "restoreStarting(" + numPackages + ")");
                }

                public void onUpdate(int nowBeingRestored, String currentPackage)
                {
                    super.onUpdate(nowBeingRestored, currentPackage);
                    Log.d("RestoreObserver", "onUpdate(" + nowBeingRestored + "," + currentPackage + ")");
                }

                public void restoreFinished(final int error)
                {
                    super.restoreFinished(error);
                    Log.d("RestoreObserver", "restoreFinished(" + error + ")");

                    // Error 0 means success, so native receives true only for a clean restore. The
                    // call is moved onto the GL surface thread.
                    runOnGlSurface(new Runnable() {
                        public void run() {
                            nativeOnBackupRestoreFinished(error == 0);
                        }
                    });
                }
            };
        }

        // Only a successful result overwrites m_fcm_regID, but native also hears failures, with
        // whatever token the extras carried. Nothing reaches native while isReady() is false.
        if (m_fcm_registration_broadcast_receiver == null)
        {
            m_fcm_registration_broadcast_receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context _context, Intent _intent)
                {
                    Bundle data = _intent.getExtras();
                    if (data == null)
                        return;
                    final boolean registration_succeeded = data.getBoolean("fcm_registration_result", false);
                    final String registration_token = data.getString("fcm_registration_token");

                    if (registration_succeeded)
                     m_fcm_regID = registration_token;

                    if (isReady())
                    {
                        runOnGlSurface(new Runnable() {
                            public void run()
                            {
                                nativeOnTokenRefresh(registration_succeeded, registration_token);
                            }
                        });
                    }
                }
            };
        }

        if (m_fcm_notification_broadcast_receiver == null)
        {
            m_fcm_notification_broadcast_receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context _context, Intent _intent)
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameEngineActivity.this);
                    // The preference is written by onPause and onResume. The inherited appInFront
                    // is used only when the key has never been written.
                    boolean app_is_active = prefs.getBoolean("gec_app_in_front", appInFront);
                    // if app is not in front, keep the intent so it is processed when the game starts
                    if (app_is_active == false)
                    {
                        // Storing the notification as the activity intent lets startGame capture
                        // it, so the next onResume processes it as launch data.
                        setIntent(_intent);
                        // when start google message / action, start the app
                        startGame();
                    }
                    // we send it to the native side
                    else
                    {
                        // The keys go out as they came, whatever message comes next.
                        final Bundle data = _intent.getExtras();
                        if (data != null)
                        {
                            // Kept so getFCMData answers lookups against this message's values.
                            m_fcm_msg_data = data;
                            runOnGlSurface(new Runnable() {
                                public void run() {
                                    nativeTryToProcessFCM(toStringArray(data.keySet()), true);
                                }
                            });
                        }
                    }
                }
            };
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Set back to false in onDestroy, so the flag tracks whether this activity is alive.
        prefs.edit().putBoolean("gec_app_is_running", true).apply();

        if (!inner_disable_web_view())
        {
            // The overlay starts hidden and fills the window. The show, hide and script helpers
            // below operate on this instance.
            m_paperWebView = new WebView(this);
            m_paperWebView.setId(-1);
            m_paperWebView.getSettings().setJavaScriptEnabled(true);
            m_paperWebView.setWebViewClient(createPaperWebClient());
            m_paperWebView.setVisibility(WebView.GONE);
            addContentView(m_paperWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        startGame();
    }

    /**
     * Subclasses may override this to supply a different client for the overlay WebView.
     */
    protected PaperWebViewClient createPaperWebClient()
    {
        return new PaperWebViewClient(this);
    }

    @Override
    protected void onSplashHidden()
    {
        super.onSplashHidden();
        final String fcm_reg_token;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Replays any token stored under fcm_registration_token to native. The empty default means
        // nothing was stored, and then nothing is sent.
        fcm_reg_token = prefs.getString("fcm_registration_token", "");
        if (!fcm_reg_token.isEmpty())
        {
            m_fcm_regID = fcm_reg_token;
            runOnGlSurface(new Runnable() {
                public void run() {
                    nativeOnTokenRefresh(true, fcm_reg_token);
                }
            });
        }

        // Second attempt for launch data that native declined in onResume. The flag is cleared
        // first, so this runs at most once per decline.
        if (m_start_game_mode_on_splash_hidden)
        {
            m_start_game_mode_on_splash_hidden = false;
            if (m_fcm_msg_data != null)
            {
                Log.i(TAG, m_fcm_msg_data.toString());
                // Read when the runnable is posted, so a later intent cannot change them.
                final Bundle data = m_fcm_msg_data;
                final boolean is_fcm_data = m_is_fcm_data;
                runOnGlSurface(new Runnable() {
                    public void run() {
                        if (is_fcm_data)
                        {
                            nativeTryToProcessFCM(toStringArray(data.keySet()), false);
                        }
                        else
                        {
                            nativeTryToProcessUri(toStringArray(data.keySet()));
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("gec_app_is_running", false).apply();
        // The WebView is torn down before super.onDestroy, and the field is nulled so the null
        // checks in onPause and onResume skip it.
        if (m_paperWebView != null)
        {
            m_paperWebView.removeAllViews();
            m_paperWebView.destroy();
            m_paperWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        // Receivers are removed here and added again in onResume, so broadcasts reach them only
        // while the activity is resumed.
        if (m_fcm_registration_broadcast_receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_fcm_registration_broadcast_receiver);
        if (m_fcm_notification_broadcast_receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_fcm_notification_broadcast_receiver);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("gec_app_in_front", false).apply();

        // WebView.onPause and onResume exist only from API 11 (Honeycomb), hence the version
        // guard.
        if (m_paperWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            m_paperWebView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (m_paperWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            m_paperWebView.onResume();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Written before the receivers are registered, so a notification delivered after this
        // point reads the app as in front.
        prefs.edit().putBoolean("gec_app_in_front", true).apply();

        if (m_fcm_registration_broadcast_receiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(m_fcm_registration_broadcast_receiver, new IntentFilter("fcm_registration_complete"));
        if (m_fcm_notification_broadcast_receiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(m_fcm_notification_broadcast_receiver, new IntentFilter("fcm_notification_intent_filter"));

        // Google Message / Action
        if (m_fcm_msg_data != null)
        {
            // Native is called directly here, not through runOnGlSurface, and its return value
            // decides the retry: false arms m_start_game_mode_on_splash_hidden.
            if (m_call_native_start_trigger)
            {
                m_call_native_start_trigger = false;
                Log.i(TAG,m_fcm_msg_data.toString());
                boolean handled = false;
                if (m_is_fcm_data)
                {
                    handled = nativeTryToProcessFCM(toStringArray(m_fcm_msg_data.keySet()), false);
                }
                else
                {
                    handled = nativeTryToProcessUri(toStringArray(m_fcm_msg_data.keySet()));
                }
                if (handled)
                    m_start_game_mode_on_splash_hidden = false;
                else
                    m_start_game_mode_on_splash_hidden = true;
            }
        }
        else
        {
            // Reached on every resume that has no captured extras, so this analytics event fires
            // per resume, not only at launch.
            Log.i(TAG,"start in normal game mode");
            logAnalyticsEvent("GameEngineActivity::onResume - normal mode");
        }
    }

    // paper web view related
    protected void showPaperWebView(final String url)
    {
        // Posting runs the load on the WebView's own thread, so callers on any thread may use the
        // show, hide and script methods.
        m_paperWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                openHTMLFile(m_paperWebView, url, false);
            }
        });
    }

    protected  boolean isPaperWebViewShown()
    {
        return isWebViewShown(m_paperWebView);
    }

    protected void hidePaperWebView()
    {
        m_paperWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                exitWebView(m_paperWebView);
            }
        });
    }

    protected void runJavascriptInPaperWebView(final String script)
    {
        m_paperWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // evaluateJavascript exists only from API 19 (KitKat); older versions fall back to
                // loading a javascript: URL. The null callback discards the result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    m_paperWebView.evaluateJavascript(script, null);
                }
                else
                {
                    m_paperWebView.loadUrl("javascript:" + script);
                }
            }
        });
    }

    /**
     * Unlike the show, hide and script methods, this method and the next call the WebView directly
     * on the caller's thread.
     */
    public void loadInsidePaperWebView(String content, String base_url)
    {
        loadInsideWebView(m_paperWebView, content, base_url);
    }

    public void openURLInPaperWebView(String url, boolean isFile)
    {
        openHTMLFile(m_paperWebView, url, isFile);
    }

    /**
     * Copies the keys in the set's iteration order, which native receives as queryItems. An empty
     * set yields a zero-length array; for example, two extras give a two-element array in whatever
     * order the set iterates.
     */
    private String[] toStringArray(Set<String> keys)
    {
        String[] ret = new String[keys.size()];
        Iterator<String> it = keys.iterator();
        int index = 0;
        while(it.hasNext())
        {
            ret[index] = it.next();
            ++index;
        }
        return ret;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Reads a string value of the most recently stored message; Bundle.getString gives null for a
     * missing key or a non-string value.
     */
    public String getFCMData(final String key)
    {
        return m_fcm_msg_data.getString(key);
    }

    // Native, registered functions
    public native void nativeOnTokenRefresh(boolean succeeded, String token);
    /**
     * Returns whether native handled the items. onResume treats false as a reason to retry after
     * the splash is hidden.
     */
    public native boolean nativeTryToProcessUri(String[] queryItems);
    /**
     * Called on the GL surface thread, with true only when the restore error code was 0.
     */
    private native void nativeOnBackupRestoreFinished(boolean restored);

    /**
     * in_front is true only from the notification receiver while the app is in front; both launch
     * paths pass false.
     */
    public native boolean nativeTryToProcessFCM(String[] queryItems, boolean in_front);
}
