/*
 * Acts as a pass-through launcher that starts a target activity. The target's class name is read
 * from this activity's manifest meta-data under splash_screen.activity_to_start. The loaded class
 * is cached in a static field so later launches skip the lookup. The launching intent's extras,
 * and on API 16 and later its action, are forwarded to the target along with the splash transition
 * animations. The splash finishes itself on pause and when the lookup fails.
 */
package com.selnedor.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class SplashScreenActivity extends Activity {

    public static final String activity_class_key = "splash_screen.activity_to_start";

    private static final String TAG = SplashScreenActivity.class.getName();
    /**
     * Static, so it outlives instances of this activity within the same process; it stays null
     * until the first successful lookup.
     */
    private static Class<?> s_class_to_start = null;


    private void startTargetActivity(Class<?> activity_class, Bundle extras) {
        Log.d(TAG, "startTargetActivity(" + activity_class.toString() + ", " + ((extras != null) ? extras.toString():"null") + ")");
        Intent intent = new Intent(this, activity_class);
        // REORDER_TO_FRONT brings an existing instance of the target to the top instead of
        // creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent externalIntent = getIntent();
            if (externalIntent != null) {
                intent.setAction(externalIntent.getAction());
                // On API 16 and later, the action is copied from the external intent, and its
                // extras are passed as the options bundle of the two-argument startActivity.
                startActivity(intent, externalIntent.getExtras());
            } else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (s_class_to_start != null) {
            startTargetActivity(s_class_to_start, extras);
        } else {
            try {
                ActivityInfo ai =
                        getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                // A missing meta-data bundle or a missing key both end in NullPointerException
                // (the latter through Class.forName(null)), which is caught below.
                String activityClass = ai.metaData.getString(activity_class_key);
                s_class_to_start = Class.forName(activityClass);
                if (s_class_to_start != null) {
                    startTargetActivity(s_class_to_start, extras);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
                finish();
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
                finish();
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Failed to load meta-data, ClassNotFound: " + e.getMessage());
                finish();
            }
            // Reached after a successful start and after a caught failure alike; in the failure
            // cases finish() has already been called once.
            overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent restarts the cached target with the new extras; with no cached class, the
        // intent is only stored.
        if (s_class_to_start != null) startTargetActivity(s_class_to_start, intent.getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause drops the splash from the back stack once the target covers it, so
        // Back does not return to it.
        overridePendingTransition(R.anim.splash_enter_animation,R.anim.splash_exit_animation);
        finish();
    }

}
