/*
 * Loading this class clears UAService.DBG; the Config() method itself does nothing.
 */
package com.fennetec.manage;

import com.fennetec.android.service.UAService;

public class Config {
    static {
        UAService.DBG = false;
    }
    public static void Config() {
    }
}
