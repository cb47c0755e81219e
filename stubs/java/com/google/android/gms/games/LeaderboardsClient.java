// Stand-in for Play Games leaderboards: a submitted score goes to the Android log.
package com.google.android.gms.games;

import android.util.Log;

public class LeaderboardsClient
{
    private static final String TAG = "LeaderboardsStandIn";

    LeaderboardsClient()
    {
    }

    public void submitScore(String leaderboard_id, long score)
    {
        Log.i(TAG, "submitScore " + leaderboard_id + " " + score);
    }
}
