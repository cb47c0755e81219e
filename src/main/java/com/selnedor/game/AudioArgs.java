/*
 * Carries the arguments of one audio command and reuses instances through a shared, singly linked
 * free list guarded by s_lock. The list is capped at MAX_POOL_SIZE (20) entries. obtain() pops the
 * head, or allocates a new instance when the list is empty. recycle() pushes onto the head unless
 * the cap is reached, in which case the instance is left to the garbage collector. Fields keep
 * their values across reuse, so each caller sets what its own command reads.
 */
package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

class AudioArgs {

    private static final int MAX_POOL_SIZE = 20;
    private static final Object s_lock = new Object();

    private static AudioArgs s_pool = null;
    private static int s_poolSize = 0;

    public String FolderPath;                   // Used for loading
    public String FilePath;                     // Used for loading
    public AssetFileDescriptor AssetFileDesc = null;
    public Context Context;                     // Used for loading
    public float Gain;
    public float Pitch;
    public boolean Looped;
    public float Volume;

    /**
     * Link to the next free instance, used only while this object sits in the pool.
     */
    AudioArgs m_next = null;



    public static void removeAll()
    {
        synchronized (s_lock)
        {
            AudioArgs next;
            for(AudioArgs iter = s_pool; iter != null; iter = next)
            {
                next = iter.m_next;
                if(next != null)
                {
                    iter.m_next = null;
                }
            }

            s_pool = null;
        }
    }

    public static AudioArgs obtain()
    {
        AudioArgs obj;
        synchronized (s_lock)
        {
            if (s_pool != null)
            {
                obj = s_pool;
                s_pool = obj.m_next;
                obj.m_next = null;
                s_poolSize--;
                return obj;
            }
        }
        return new AudioArgs();
    }

    public void recycle()
    {
        synchronized (s_lock)
        {
            if (s_poolSize < MAX_POOL_SIZE)
            {
                m_next = s_pool;
                s_pool = this;
                s_poolSize++;
            }
        }
    }

}
