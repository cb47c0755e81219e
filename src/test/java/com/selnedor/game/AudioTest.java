/*
 * Plays sounds and music through the game screen's AudioPoolThread and checks, via reflection into
 * AudioPool and Robolectric's SoundPool and MediaPlayer shadows, what reached the platform. Each
 * change to the music state is awaited with idleUntil on isMusicPlaying before its effects are
 * read.
 */
package com.selnedor.game;

import static com.selnedor.game.util.TestHelp.field;
import static com.selnedor.game.util.TestHelp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Pair;

import com.selnedor.TestGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool.Playback;

@RunWith(RobolectricTestRunner.class)
public class AudioTest
{
    @Test
    public void soundsAndMusicOfTheGameScreen() throws Exception
    {
        // field() reads a private field by name; this is the audio thread the opened game created.
        AudioPoolThread audio = field(TestGame.open(null).get(), "m_audioPoolThread");
        // A name gets its leading "/", a rate over 2 plays at 2, an unknown name plays nothing.
        audio.soundPlay("sounds/click.wav", false, 0.5f, 3f);
        audio.soundPlay("/data/sounds/bonus_bell.wav", true, 1f, 1f);
        audio.soundPlay("sounds/none.wav", false, 1f, 1f);
        audio.musicPlay("data/music/theme.wav", 0.7f, true);
        idleUntil(audio::isMusicPlaying);

        AudioPool pool = field(audio, "m_audioPool");
        List<Playback> played = field(shadowOf((SoundPool) field(pool, "m_soundPool")), "playedSounds");
        assertEquals(2, played.size());
        assertEquals(0, played.get(0).loop);
        // The requested rate of 3 was capped at 2.
        assertEquals(2f, played.get(0).rate, 0f);
        assertEquals(0.5f, played.get(0).leftVolume, 0f);
        assertEquals(-1, played.get(1).loop);
        MediaPlayer theme = ((Map<String, MediaPlayer>) field(pool, "m_mediaPlayerPool")).get("data/music/theme.wav");
        assertEquals(0.7f, shadowOf(theme).getLeftVolume(), 0f);
        assertTrue(theme.isLooping());

        audio.setMusicVolume(0.2f);
        audio.soundStop("sounds/click.wav");
        audio.musicPause();
        idleUntil(() -> !audio.isMusicPlaying());
        // The new volume also reached the paused player.
        assertEquals(0.2f, shadowOf(theme).getLeftVolume(), 0f);
        Map<String, Pair<Integer, ArrayList<Integer>>> sounds = field(pool, "m_soundName2SoundId");
        // Stopping click.wav empties its list of stream ids, while the looping bell keeps its one
        // stream.
        assertTrue(sounds.get("/sounds/click.wav").second.isEmpty());
        assertEquals(1, sounds.get("/data/sounds/bonus_bell.wav").second.size());

        audio.musicResume();
        idleUntil(audio::isMusicPlaying);
        audio.musicStop();
        idleUntil(() -> !audio.isMusicPlaying());
    }
}
