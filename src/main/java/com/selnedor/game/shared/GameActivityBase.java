package com.selnedor.game.shared;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.selnedor.game.util.StringUtils;
import com.selnedor.shared.R;

import java.io.File;

/**
 * Activity base that the framework's helpers hold: the GL thread queue, the game's folders and the
 * native check of ads.
 */
public abstract class GameActivityBase extends Activity
{
    /**
     * The app's notification_icon drawable, the same one SHSFirebaseMessagingService uses, so an
     * alarm can post its notification in a process where no activity ran.
     */
    public static int R_NOTIFICATION_ICON = R.drawable.notification_icon;
    /**
     * String resource naming the game data folder under the writable path. An empty string makes
     * the writable path itself the game data path.
     */
    public static int R_APP_DATA_PATH = 0;

    /**
     * Set by the subclass that creates the surface; every runOnGl* call queues to its GL thread.
     */
    protected GLSurfaceView m_glSurfaceView = null;
    private final Handler m_ui_handler = new Handler(Looper.getMainLooper());

    public void runOnGlSurface(Runnable runnable)
    {
        m_glSurfaceView.queueEvent(runnable);
    }

    /**
     * Also asks for a frame, so the runnable runs soon even when frames are drawn on demand.
     */
    public void runOnGlThreadUICritical(Runnable runnable)
    {
        m_glSurfaceView.queueEvent(runnable);
        m_glSurfaceView.requestRender();
    }

    public void runOnGlThreadDelayed(final Runnable runnable, int delay_millis)
    {
        m_ui_handler.postDelayed(new Runnable()
        {
            public void run()
            {
                runOnGlSurface(runnable);
            }
        }, delay_millis);
    }

    public String getWritablePath()
    {
        return getFilesDir().getAbsolutePath();
    }

    public String getGameDataPath()
    {
        String data_folder = StringUtils.trimPathSeparators(getString(R_APP_DATA_PATH));
        if (data_folder.isEmpty())
            return getWritablePath();
        return getWritablePath() + File.separator + data_folder;
    }

    /**
     * Null when there is no external storage.
     */
    public String getGameExternalStorageDataPath()
    {
        File external_files_dir = getExternalFilesDir(null);
        return (external_files_dir != null) ? external_files_dir.getAbsolutePath() : null;
    }

    /**
     * Returns "" when the ad may be shown, otherwise the reason it may not.
     */
    public native String nativeCheckIfAdIsAllowed(String ad_words, int cover_image_width, int cover_image_height, boolean allow_vert_banners);
}
