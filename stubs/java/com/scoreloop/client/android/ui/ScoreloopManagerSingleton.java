// Stand-in for the Scoreloop SDK: init and destroy only note themselves in the log.
package com.scoreloop.client.android.ui;

import android.content.Context;
import android.util.Log;

public class ScoreloopManagerSingleton
{
    private static final String TAG = "ScoreloopStandIn";

    public static void init(Context context, String game_secret)
    {
        Log.d(TAG, "init");
    }

    public static void destroy()
    {
        Log.d(TAG, "destroy");
    }
}
