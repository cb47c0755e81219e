package com.selnedor.railmaze;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.selnedor.game.ge.GameEngineActivity;

import java.io.File;
import java.util.List;

public class RailMazeGameActivity extends GameEngineActivity
{
	@Override
	protected String getNotificationSoundPath()
	{
		return getGameDataPath() + File.separator + "data" +
			File.separator + "sounds" + File.separator + "bonus_bell.wav";
	}

	@Override
	protected void fillSoundsMap()
	{
		super.fillSoundsMap();
		// Adds this game's sounds from data/sounds/ after the parent has filled in its own
		// entries.
		fillSoundMap("data/sounds/");
	}

	@Override
	protected void preloadAllMusic()
	{
		loadBackgroundMusic("data/music/");
	}

	@Override
	protected boolean isGoogleSignInAllowed() { return true; }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The landscape lock is applied after the engine's own creation has run.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void initLeaderboards()
	{
		// The parent runs first, so the mode entries below are added after its setup.
		super.initLeaderboards();

		// keys are the game mode numbers
		m_leaderboard_ids.put("0",
			getString(R.string.leaderboard_labyrinth));
		m_leaderboard_ids.put("1",
			getString(R.string.leaderboard_build_rail_road));
		m_leaderboard_ids.put("2",
			getString(R.string.leaderboard_snake_cat_and_mouse));
		m_leaderboard_ids.put("3",
			getString(R.string.leaderboard_snake_classic));
		m_leaderboard_ids.put("4",
			getString(R.string.leaderboard_snake_switcher_heaven));
		m_leaderboard_ids.put("5",
			getString(R.string.leaderboard_snake_pirate_patrol));
		m_leaderboard_ids.put("6",
			getString(R.string.leaderboard_snake_center_cliff));
		m_leaderboard_ids.put("7",
			getString(R.string.leaderboard_snake_everail));
		m_leaderboard_ids.put("8",
			getString(R.string.leaderboard_lrr_free_ride));
		m_leaderboard_ids.put("9",
			getString(R.string.leaderboard_lrr_black_forest));
		m_leaderboard_ids.put("10",
			getString(R.string.leaderboard_lrr_drews_favorite));
		m_leaderboard_ids.put("11",
			getString(R.string.leaderboard_lrr_moldovan_railroad));
		m_leaderboard_ids.put("12",
			getString(R.string.leaderboard_lrr_long_ride));
		m_leaderboard_ids.put("13",
			getString(R.string.leaderboard_labyrinth_pro));
	}

	@Override
	protected void initAchievements()
	{
		// Leaves this game with no achievement IDs, and the parent's version is not called.
		m_achievement_ids.clear();
	}

	@Override
	protected int getGameResult()
	{
		// labyrinth modes (0 and 13) add a time bonus to the score
		if (getGameMode() == 0 || getGameMode() == 13) {
			Log.i("Score", "result: " + super.getGameResult() + " minor_result: " + getGameMinorResult());
			// The bonus drops by one for each unit of the minor result and is floored at zero,
			// e.g. minor result 250 gives 750 and 1200 gives 0.
			long time_bonus = 1000 - getGameMinorResult();
			if (time_bonus < 0)
				time_bonus = 0;
			// Shifting the main result by a factor of 1000 puts the bonus in the low digits, e.g.
			// result 12 with bonus 750 gives 12750.
			long game_result = super.getGameResult() * 1000 + time_bonus;
			return (int) game_result;
		} else return super.getGameResult();
	}

	public void openRailMaze2() {
		Uri rm2_scheme = Uri.parse("railmaze2://play_level");
		Intent rm2_intent = new Intent(Intent.ACTION_VIEW, rm2_scheme);
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(rm2_intent, 0);
		// Checking that something resolves the URI first avoids starting an intent that no
		// installed activity can handle.
		boolean isIntentSafe = activities.size() > 0;

		if (isIntentSafe) {
			startActivity(rm2_intent);
		} else {
			// The fallback opens the package's store listing through a market: URI.
			Intent app_store_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selnedor.railmaze2"));
			startActivity(app_store_intent);
		}
	}

}
