/*
 * Initialises process-wide settings when the application starts. It records the package of the
 * concrete subclass, builds a BuildConfigAdapter for that package, clears two RuntimeConfiguration
 * flags and sets IS_DEBUG from the adapter's DEBUG field.
 */
package com.selnedor.game.shared;

import android.app.Application;

import com.selnedor.game.util.BuildConfigAdapter;
import com.selnedor.game.util.Convert;

public abstract class GameAppBase extends android.app.Application
{
    private static String s_base_package_name = "";
    private static BuildConfigAdapter s_build_cfg = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        {
            // get base package name
            Class current_class = getClass();
            Package package_info = current_class.getPackage();
            // getClass() returns the concrete subclass, so this is the app's own package rather
            // than this shared one.
            s_base_package_name = package_info.getName();

            // get build config adapter
            s_build_cfg = new BuildConfigAdapter(s_base_package_name);
        }

        RuntimeConfiguration.USE_CRYSTAX = false;
        RuntimeConfiguration.USE_GNUSTL_SHARED = false;

        // save some common info
        RuntimeConfiguration.IS_DEBUG = Convert.toBoolean(s_build_cfg.getField("DEBUG"));
    }

    /**
     * Returns an empty string until onCreate has run.
     */
    public static final String getBasePackageName() { return s_base_package_name; }

    protected abstract String publicKey();
    protected final static String APP_SECRET = "APP_SECRET_PLACEHOLDER";
}
