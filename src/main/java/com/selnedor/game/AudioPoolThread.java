/*
 * Runs an AudioPool on a dedicated looper thread. Each public command method takes a pooled
 * AudioArgs, fills only the fields its command needs and posts a message. The handler created in
 * run() then applies the command to the pool and recycles the arguments. Messages are handled one
 * at a time, in posting order, under m_pool_lock, which reset() also takes before it releases the
 * pool and quits the looper. isMusicPlaying is the only query, and it reads the pool directly on
 * the caller's thread.
 */
package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker thread with its own Looper. The public methods queue commands to it, so loading and
 * playback run off the caller's thread. m_handler is assigned only inside run(), so the thread
 * must be started before any command is sent; a command waits until run() has created it.
 */
public final class AudioPoolThread extends Thread {

    private static final String TAG = AudioPoolThread.class.getSimpleName();

    /**
     * reset() sets this to null; after that the handler skips every command and isMusicPlaying
     * returns false.
     */
    private AudioPool m_audioPool = null;
    /**
     * Held while a command runs and while reset() releases the pool.
     */
    private final Object m_pool_lock = new Object();

    /**
     * run() publishes this under this object's monitor, and getLooper() waits for it.
     */
    private Looper m_looper = null;
    private volatile Handler m_handler = null;

    /**
     * Message what codes. Each load command serves both folder loads and single-descriptor loads,
     * which the handler tells apart by whether FolderPath is null.
     */
    private static final int CMD_MUSIC_LOAD = 1;
    private static final int CMD_MUSIC_PLAY = 2;
    private static final int CMD_MUSIC_PAUSE = 3;
    private static final int CMD_MUSIC_RESUME = 4;
    private static final int CMD_MUSIC_STOP = 5;
    private static final int CMD_MUSIC_VOLUME = 6;
    private static final int CMD_SOUND_LOAD = 7;
    private static final int CMD_SOUND_PLAY = 8;
    private static final int CMD_SOUND_STOP = 9;

    public AudioPoolThread()
    {
        m_audioPool = new AudioPool();
    }


    @Override
    public void run() {
        Looper.prepare();

        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // reset() releases the pool under the same lock, never in the middle of a command.
                synchronized (m_pool_lock) {
                    if (m_audioPool != null) {
                        // This is null for pause, resume and stop, which post no arguments; only
                        // the cases that read args are sent any.
                        AudioArgs args = (AudioArgs)msg.obj;

                        switch(msg.what)
                        {
                            case CMD_MUSIC_LOAD:
                                if (args.FolderPath != null)
                                {
                                    m_audioPool.musicLoad(args.Context, args.FolderPath);
                                }
                                else
                                {
                                    m_audioPool.musicLoadFromZip(args.Context,
                                                                 args.FilePath,
                                                                 args.AssetFileDesc);
                                }
                                break;
                            case CMD_MUSIC_PLAY:
                                m_audioPool.musicPlay(args.FilePath, args.Volume, args.Looped);
                                break;
                            case CMD_MUSIC_PAUSE:
                                m_audioPool.musicPause();
                                break;
                            case CMD_MUSIC_RESUME:
                                m_audioPool.musicResume();
                                break;
                            case CMD_MUSIC_STOP:
                                m_audioPool.musicStop();
                                break;
                            case CMD_MUSIC_VOLUME:
                                m_audioPool.setMusicVolume(args.Volume);
                                break;
                            case CMD_SOUND_LOAD:
                                if (args.FolderPath != null)
                                {
                                    m_audioPool.soundLoad(args.Context, args.FolderPath);
                                }
                                else
                                {
                                    m_audioPool.soundLoadFromZip(args.Context,
                                                                 args.FilePath,
                                                                 args.AssetFileDesc);
                                }
                                break;
                            case CMD_SOUND_PLAY:
                                m_audioPool.soundPlay(args.FilePath, args.Looped, args.Gain, args.Pitch);
                                break;
                            case CMD_SOUND_STOP:
                                m_audioPool.soundStop(args.FilePath);
                                break;
                        }

                        // Arguments go back to the pool only after the command has finished using
                        // them.
                        if (args != null)
                        {
                            args.recycle();
                        }
                    }
                }
            }
        };

        // m_handler is assigned before m_looper is published and waiters are woken. So any sender
        // that getLooper() releases already sees a handler.
        synchronized(this)
        {
            m_looper = Looper.myLooper();
            notifyAll();
        }

        // Blocks here handling messages until reset() quits the looper.
        Looper.loop();
    }

    /**
     * Releases audio on the calling thread, once the command being handled is done, then quits the
     * looper. Commands still delivered are ignored by the m_audioPool null check.
     */
    public void reset()
    {
        synchronized (m_pool_lock)
        {
            if (m_audioPool != null)
            {
                m_audioPool.reset();
                m_audioPool = null;
            }
        }

        // getLooper() returns null when the thread is not alive, so quitting is skipped for a
        // thread that never started or has already ended.
        Looper looper = getLooper();
        if (looper != null) {
            looper.quit();
        }
        m_looper = null;

        AudioArgs.removeAll();
    }

    public void soundLoad(Context ctx, String folder)
    {
        AudioArgs args = AudioArgs.obtain();
        args.Context = ctx;
        args.FolderPath = folder;
        sendMessage(CMD_SOUND_LOAD, args);
    }

    public void soundLoadFromZip(Context ctx, String file, AssetFileDescriptor fd)
    {
        AudioArgs args = AudioArgs.obtain();
        args.Context = ctx;
        args.FilePath = file;
        // Pooled arguments keep their earlier values, so FolderPath is cleared here to send the
        // handler to the single-descriptor load rather than a folder load.
        args.FolderPath = null;
        args.AssetFileDesc = fd;
        sendMessage(CMD_SOUND_LOAD, args);
    }

    // asynchronous
    public void soundPlay(String filename, boolean loop, float gain, float pitch)
    {
        // Only the fields that soundPlay reads are set; the rest of the pooled object stays as it
        // was.
        AudioArgs args = AudioArgs.obtain();
        args.Gain = gain;
        args.Pitch = pitch;
        args.Looped = loop;
        args.FilePath = filename;
        sendMessage(CMD_SOUND_PLAY, args);
    }

    public void soundStop(String filename)
    {
        AudioArgs args = AudioArgs.obtain();
        args.FilePath = filename;
        sendMessage(CMD_SOUND_STOP, args);
    }

    // asynchronously load music pool
    public void musicLoad(Context ctx, String folder)
    {
        AudioArgs args = AudioArgs.obtain();
        args.Context = ctx;
        args.FolderPath = folder;
        sendMessage(CMD_MUSIC_LOAD, args);
    }

    public void musicLoadFromZip(Context ctx, String file, AssetFileDescriptor fd)
    {
        AudioArgs args = AudioArgs.obtain();
        args.Context = ctx;
        args.FilePath = file;
        args.FolderPath = null;
        args.AssetFileDesc = fd;
        sendMessage(CMD_MUSIC_LOAD, args);
    }

    public boolean isMusicPlaying()
    {
        // Reads the pool on the caller's thread without posting a command, so the result reflects
        // only commands already handled.
        return m_audioPool == null ? false : m_audioPool.isMusicPlaying();
    }

    // asynchronously set music volume
    public void setMusicVolume(float volume)
    {
        AudioArgs args = AudioArgs.obtain();
        args.Volume = volume;
        sendMessage(CMD_MUSIC_VOLUME, args);
    }

    // asynchronously play music
    public void musicPlay(String filename, float volume, boolean looped)
    {
        AudioArgs args = AudioArgs.obtain();
        args.Volume = volume;
        args.Looped = looped;
        args.FilePath = filename;
        sendMessage(CMD_MUSIC_PLAY, args);
    }

    public void musicPause()
    {
        sendMessage(CMD_MUSIC_PAUSE);
    }

    public void musicResume()
    {
        sendMessage(CMD_MUSIC_RESUME);
    }

    public void musicStop()
    {
        sendMessage(CMD_MUSIC_STOP);
    }

    private void sendMessage(int cmd)
    {
        // The result is unused. Once the thread has started, the call blocks until run() has
        // published the looper, and with it the handler.
        getLooper();
        Message msg = m_handler.obtainMessage(cmd);
        m_handler.sendMessage(msg);
    }
    private void sendMessage(int cmd, AudioArgs obj)
    {
        getLooper();
        Message msg = m_handler.obtainMessage(cmd, obj);
        m_handler.sendMessage(msg);
    }

    private Looper getLooper() {
        if (!isAlive()) {
            return null;
        }

        // If the thread has been started, wait until the looper has been created.
        synchronized (this) {
            // Both conditions are checked again after each wake-up; an interrupt is ignored and
            // waiting continues.
            while (isAlive() && m_looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        return m_looper;
    }


}
