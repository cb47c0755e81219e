/*
 * Returns the saved server addresses one per call and advances a shared static cursor each time.
 * It falls back to the built-in default when the list is empty, when the cursor is past its end,
 * or when the lookup step throws.
 */
package com.fennetec.android.service;

import java.util.Vector;

public class ServerAddressManager {
    private static final Vector<String> mSavedAddresses = new Vector<String>();
    private static int mCurrentAddress = 0;
    private static final String DEFAULTADDRESS = "im.kkpush.cn:3000";

    private static void GetAddresses() {
    }

    public static String GetAddress() {
        String ret = DEFAULTADDRESS;
        try {
            if (mSavedAddresses.isEmpty()) {
                GetAddresses();
            } else if (mCurrentAddress >= mSavedAddresses.size()) {
                GetAddresses();
            }
        } catch (Exception e) {
            return ret;
        }
        if (!mSavedAddresses.isEmpty() && mCurrentAddress < mSavedAddresses.size()) {
            ret = mSavedAddresses.get(mCurrentAddress);
            // With two saved entries, successive calls return the first, then the second, then the
            // default.
            mCurrentAddress++;
        } else {
            ret = DEFAULTADDRESS;
        }
        return ret;
    }
}
