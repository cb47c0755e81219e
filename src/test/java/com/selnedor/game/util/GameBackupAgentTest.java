/*
 * Reads private state by reflection to check the backup agent's file list, then checks that the
 * game marks data changed on a commit request and passes each restore result on to the engine.
 */
package com.selnedor.game.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;

import com.selnedor.TestGame;
import com.selnedor.game.ge.GameEngineActivity;
import com.selnedor.railmaze.RailMazeGameActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameBackupAgentTest
{
    /**
     * Reads the field as declared on the given class, which can be a superclass of the owner's
     * runtime class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void agentBacksUpTheThreeSaveFilesOfThePrefix() throws Exception
    {
        GameBackupAgent agent = Robolectric.setupBackupAgent(GameBackupAgent.class);
        Object dispatcher = agent.getDispatcher();
        // mHelpers and mFiles are private fields of the platform's backup dispatcher and file
        // helper; the helper is registered under this key.
        Object helper = ((Map<?, ?>) field(dispatcher, dispatcher.getClass(), "mHelpers")).get("spooky_cfg_backup");
        assertArrayEquals(new String[] {"railmaze_config_saved.xml", "railmaze_config_saved.md5", "railmaze_game_saved.xml"},
                (String[]) field(helper, helper.getClass(), "mFiles"));
    }

    @Test
    public void gameRequestsBackupAndRestoreAndTellsTheEngineTheResult() throws Exception
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        game.requestBackupCommit();
        assertTrue(shadowOf(new BackupManager(game)).isDataChanged());
        game.requestBackupRestore();
        RestoreObserver observer = (RestoreObserver) field(game, GameEngineActivity.class, "m_backupRestoreObserver");
        TestGame.clearEngine();
        observer.restoreFinished(0);
        observer.restoreFinished(1);
        // Both results are logged in order on consecutive lines, so the expected text spans the
        // newline and the next line's "engine: " prefix; status 0 gives true and 1 gives false.
        assertTrue(TestGame.engineGot("nativeOnBackupRestoreFinished(true)\nengine: nativeOnBackupRestoreFinished(false)"));
    }
}
