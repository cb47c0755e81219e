/*
 * Drives rendering of a GLSurfaceView from display vsync. The thread runs its own looper and
 * registers itself with that looper's Choreographer, and each frame callback re-registers and asks
 * the view to render once. The view is switched to render-when-dirty, so it draws only on these
 * requests. Frames stop when m_do_frame is false, and shutdown() quits the looper, after which
 * run() removes the callback and the thread ends.
 */
package com.selnedor.game;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

public class ChoreographerThread extends Thread implements Choreographer.FrameCallback {

    private static final String TAG = ChoreographerThread.class.getSimpleName();

    private volatile boolean m_do_frame = true;
    private volatile Handler m_handler = null;
    private GLSurfaceView m_surface_view = null;

    public ChoreographerThread(GLSurfaceView surface_view) {
        m_surface_view = surface_view;
        m_surface_view.setWillNotDraw(true);
        m_surface_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN; // Choreographer needs API 16
    }

    @Override
    public void run()
    {
        Looper.prepare();

        // Any message that reaches this handler shuts the thread down.
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                shutdown();
            }
        };

        // Choreographer.getInstance() is tied to the calling thread's looper, so frame callbacks
        // posted here run on this thread.
        Choreographer.getInstance().postFrameCallback(this);

        Looper.loop();

        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void shutdown() {
        m_do_frame = false;
        // Quits this thread's looper, whichever thread calls it.
        m_handler.getLooper().quit();
    }

    public void pauseRendering() {
        m_do_frame = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void resumeRendering() {
        m_do_frame = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Re-posting on every frame keeps the chain alive; once m_do_frame is false, the callback
        // is not posted again and the chain ends.
        if(m_do_frame)
        {
            Choreographer.getInstance().postFrameCallback(this);
            onVSyncCallback(frameTimeNanos);
        }
    }

    private void onVSyncCallback(long frameTimeNanos) {
        if (m_surface_view != null) {
            m_surface_view.requestRender();
        }
    }
}
