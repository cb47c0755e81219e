/*
 * Loads game audio from asset folders or from single asset descriptors and plays it. Short effects
 * go through one SoundPool keyed by path, and each music track gets its own prepared MediaPlayer
 * keyed by path. Loading clears the matching prepared flag and sets it again once its map holds
 * any entry; play, stop and volume calls do nothing while the flag is false. Only one music player
 * is current at a time, and reset() releases everything, so loading must run again before
 * playback.
 */
package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.Pair;

import com.selnedor.game.util.MathUtils;
import com.selnedor.game.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AudioPool {

    private final static String TAG = AudioPool.class.getSimpleName();

    private boolean m_musicPrepared = false;
    private boolean m_soundPrepared = false;

    // sound variables
    private SoundPool m_soundPool = null;
    /**
     * Maps a sound key to its SoundPool sound id and to the stream ids that soundPlay started.
     * This lets soundStop stop every stream of that sound. The list grows with each successful
     * play until soundStop clears it.
     */
    private ConcurrentHashMap<String, Pair<Integer, ArrayList<Integer>>> m_soundName2SoundId = null; // pair the sound id with the named file so we can play it
     // music variables
    private ConcurrentHashMap<String, MediaPlayer> m_mediaPlayerPool = null;
    /**
     * The player last started by musicPlay; pause, resume, stop and isMusicPlaying act on this
     * player alone.
     */
    private MediaPlayer m_currentPlayer = null;



    public AudioPool()
    {
        m_mediaPlayerPool = new ConcurrentHashMap<String, MediaPlayer>();
        m_soundName2SoundId = new ConcurrentHashMap<String, Pair<Integer, ArrayList<Integer>>>();
    }

    public void reset()
    {
        m_soundPrepared = false;
        if (m_soundPool != null)
        {
            // Releasing the SoundPool invalidates every sound and stream id, which is why the map
            // is cleared along with it.
            m_soundPool.release();
            m_soundPool = null;
        }
        m_soundName2SoundId.clear();

        m_musicPrepared = false;
        for(Map.Entry<String, MediaPlayer> pairs : m_mediaPlayerPool.entrySet())
        {
            MediaPlayer mp = pairs.getValue();
            if (mp != null)
            {
                // Each player is stopped and released to free its native resources. The pool is
                // then emptied, and m_currentPlayer is dropped because it pointed into the pool.
                mp.stop();
                mp.release();
            }
        }
        m_mediaPlayerPool.clear();
        m_currentPlayer = null;
    }


    public void musicLoad(Context ctx, String folder)
    {
        if (ctx == null || folder.isEmpty())
        {
            return;
        }
        AssetManager asset_manager = ctx.getAssets();
        String trimmed_path = StringUtils.trimPathSeparators(folder);

        try {
            // Cleared before listing, so no music counts as ready while the folder loads. It
            // becomes true again below if any player, new or loaded earlier, is in the pool.
            m_musicPrepared = false;

            String[] list_assets = asset_manager.list(trimmed_path);
            for (String filename : list_assets)
            {
                // The key is the trimmed folder, a separator and the asset name. musicPlay looks
                // names up unchanged, so it must be given this exact string.
                String full_file_path = trimmed_path + File.separator + filename;
                // A path that is already loaded keeps its existing player, so loading the same
                // folder twice creates no duplicates.
                if (!m_mediaPlayerPool.containsKey(full_file_path))
                {
                    MediaPlayer mp = null;
                    try (AssetFileDescriptor fd = asset_manager.openFd(full_file_path)) {
                        if (fd != null)
                        {
                            mp = new MediaPlayer();
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            fd.close();
                            // prepare() is synchronous and blocks until the track is ready to
                            // start.
                            mp.prepare();
                            m_mediaPlayerPool.put(full_file_path, mp);
                            Log.i(TAG, "prepared music : " + full_file_path);
                        }
                    } catch (IOException e) {
                        // An entry that cannot be opened or prepared, such as a subfolder, is skipped;
                        // its descriptor is closed and its player released.
                        if (mp != null) mp.release();
                        e.printStackTrace();
                    }
                }
            }

            if (!m_mediaPlayerPool.isEmpty())
            {
                m_musicPrepared = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void musicLoadFromZip(Context ctx, String file, AssetFileDescriptor assetFileDesc) {

        if (ctx == null || file.isEmpty() || assetFileDesc == null) {
            Log.d(TAG, "musicLoadFromZip " + file + " failed!");
            return;
        }

        String trimmed_path = StringUtils.trimPathSeparators(file);
        MediaPlayer mp = null;
        try {
            m_musicPrepared = false;

            // When the key is already present, nothing new is prepared and the descriptor goes
            // unused.
            if (!m_mediaPlayerPool.containsKey(trimmed_path)) {
                mp = new MediaPlayer();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(assetFileDesc.getFileDescriptor(), assetFileDesc.getStartOffset(), assetFileDesc.getLength());
                mp.prepare();
                m_mediaPlayerPool.put(trimmed_path, mp);
                Log.d(TAG, "prepared music : " + trimmed_path);
            }

            if (!m_mediaPlayerPool.isEmpty()) {
                m_musicPrepared = true;
            }
        } catch (Exception e) {
            // A track that cannot be read or prepared is not kept, and its player is released.
            if (mp != null) mp.release();
            e.printStackTrace();
        }
    }


    public void soundLoad(Context ctx, String folder)
    {
        if (ctx == null || folder.isEmpty())
        {
            return;
        }
        AssetManager asset_manager = ctx.getAssets();
        String trimmed_path = StringUtils.trimPathSeparators(folder);

        try {
            m_soundPrepared = false;

            String[] list_assets = asset_manager.list(trimmed_path);
            // The SoundPool is created lazily, only when the folder lists at least one entry, and
            // later loads reuse it.
            if (list_assets.length > 0 && m_soundPool == null)
            {
                // Allows up to 7 simultaneous streams, routed to the music stream.
                m_soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
            }

            for (String filename : list_assets)
            {
                try {
                    AssetFileDescriptor fd = asset_manager.openFd(trimmed_path + File.separator + filename);
                    // load() returns a sound id at once, with priority 1; decoding happens in the
                    // background.
                    int soundId = m_soundPool.load(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength(), 1);
                    fd.close();
                    // The key is the folder exactly as passed, untrimmed, joined directly to the
                    // asset name with no separator added. For example, folder "/sfx/" and file
                    // "hit.ogg" give "/sfx/hit.ogg", the form soundPlay looks up.
                    m_soundName2SoundId.put(folder + filename, Pair.create(Integer.valueOf(soundId),
                                                                           new ArrayList<Integer>()));
                } catch (IOException e) {
                    // An entry that cannot be opened, such as a subfolder, is skipped.
                    e.printStackTrace();
                }
            }

            if (!m_soundName2SoundId.isEmpty())
            {
                m_soundPrepared = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void soundLoadFromZip(Context ctx, String file, AssetFileDescriptor assetFileDesc)
    {
        if (ctx == null || file.isEmpty() || assetFileDesc == null) {
            Log.d(TAG, "soundLoadFromZip " + file + " failed!");
            return;
        }
        String trimmed_path = StringUtils.trimPathSeparators(file);

        m_soundPrepared = false;
        if (m_soundPool == null)
        {
            m_soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }
        int soundId = m_soundPool.load(assetFileDesc.getFileDescriptor(), assetFileDesc.getStartOffset(), assetFileDesc.getLength(), 1);
        // The key is a separator followed by the trimmed path, which matches soundPlay's habit of
        // adding a leading "/".
        m_soundName2SoundId.put(File.separatorChar + trimmed_path,
                Pair.create(Integer.valueOf(soundId),
                        new ArrayList<Integer>()));
        if (!m_soundName2SoundId.isEmpty())
        {
            m_soundPrepared = true;
        }
    }

    public void soundPlay(String filename, boolean loop, float gain, float pitch)
    {
        Log.d(TAG, "soundPlay: " + filename);
        if (m_soundPrepared)
        {
            // A name without a leading "/" gets one, so "hit.ogg" and "/hit.ogg" find the same
            // entry.
            String concat_filename = !filename.startsWith("/") ? ("/" + filename) : filename;
            if (m_soundName2SoundId.containsKey(concat_filename))
            {
                // Keeps the rate within what SoundPool accepts, from 0.5 (half speed) to 2.0
                // (double speed); for example, a pitch of 3 plays at 2.0.
                pitch = MathUtils.clamp(pitch, 0.5f, 2.0f);
                Pair<Integer, ArrayList<Integer>> sound_source = m_soundName2SoundId.get(concat_filename);
                int soundId = sound_source.first.intValue();
                // Plays with the same gain on both channels and priority 0. A loop value of -1
                // repeats until stopped, while 0 plays once. A returned stream id of 0 means the
                // play failed.
                int streamId = m_soundPool.play(soundId, gain, gain, 0, loop ? -1 : 0, pitch);
                if(streamId > 0)
                {
                    sound_source.second.add(Integer.valueOf(streamId));
                }
                else
                {
                    Log.i(TAG, "soundPlay: Failed to play sound");
                }
            }
        }
    }

    public void soundStop(String filename)
    {
        Log.d(TAG, "soundStop: " + filename);
        if (m_soundPrepared)
        {
            String concat_filename = !filename.startsWith("/") ? ("/" + filename) : filename;
            if (m_soundName2SoundId.containsKey(concat_filename))
            {
                Pair<Integer, ArrayList<Integer>> sound_source = m_soundName2SoundId.get(concat_filename);
                ArrayList<Integer> streamId_list = sound_source.second;
                for(int streamId : streamId_list)
                {
                    m_soundPool.stop(streamId);
                }
                // Forgetting the stopped streams keeps the list from growing across repeated
                // plays.
                streamId_list.clear();
            }
        }
    }

    public void musicPlay(String filename, float volume, boolean looped)
    {
        // The current track is always stopped first, meaning paused and rewound to 0. Asking for
        // the current track again therefore restarts it from the beginning through musicResume,
        // and in that case the volume and looping arguments are not applied.
        musicStop();

        if (m_musicPrepared && !filename.isEmpty())
        {
            if (m_mediaPlayerPool.containsKey(filename))
            {
                MediaPlayer player = m_mediaPlayerPool.get(filename);
                if (player == m_currentPlayer)
                {
                    musicResume();
                }
                else
                {
                    musicStop();
                    m_currentPlayer = player;
                    m_currentPlayer.setVolume(volume, volume);
                    m_currentPlayer.setLooping(looped);
                    m_currentPlayer.start();
                }
            }
        }
    }

    /**
     * Stopping is a pause plus a seek to 0. This keeps the player prepared, so it can start again
     * without another prepare(). A player that is already paused is not rewound.
     */
    public void musicStop()
    {
        if (m_musicPrepared && m_currentPlayer != null)
        {
            if(m_currentPlayer.isPlaying())
            {
                m_currentPlayer.pause();
                m_currentPlayer.seekTo(0);
            }
        }
    }

    public void musicPause()
    {
        if (m_musicPrepared && m_currentPlayer != null)
        {
            if(m_currentPlayer.isPlaying())
            {
                m_currentPlayer.pause();
            }
        }
    }

    public void musicResume()
    {
        if (m_musicPrepared && m_currentPlayer != null)
        {
            if(!m_currentPlayer.isPlaying())
            {
                m_currentPlayer.start();
            }
        }
    }

    /**
     * Applies the volume to every loaded player, not only the current one.
     */
    public void setMusicVolume(float volume)
    {
        if (m_musicPrepared)
        {
            for(Map.Entry<String, MediaPlayer> pairs : m_mediaPlayerPool.entrySet())
            {
                pairs.getValue().setVolume(volume, volume);
            }
        }
    }

    public boolean isMusicPlaying()
    {
        // Returns false when no music is loaded or nothing has been started.
        return m_musicPrepared && m_currentPlayer != null ? m_currentPlayer.isPlaying() : false;
    }
}
