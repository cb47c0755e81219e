/*
 * Reacts to Firebase token refreshes by saving the new token in default shared preferences under
 * fcm_registration_token. It then announces the token through a local broadcast named
 * fcm_registration_complete. The broadcast carries a result flag that is true only for a non-null,
 * non-empty token, along with the token itself.
 */
package com.selnedor.shared.firebase.messaging;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service handling instance id and token refresh
 */
public class SHSFirebaseInstanceIDService extends FirebaseInstanceIdService {

    static final String TAG = "SHSFirebaseIIdSrvc";

    @Override
    public void onTokenRefresh() {
        // The token read here is not checked, so a null token is still saved and broadcast, with a
        // false result flag.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private  void sendRegistrationToServer(String refreshedToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("fcm_registration_token", refreshedToken).apply();
        Intent fcm_register_complete_intent = new Intent("fcm_registration_complete");
        fcm_register_complete_intent.putExtra("fcm_registration_result", refreshedToken != null && !refreshedToken.isEmpty());
        fcm_register_complete_intent.putExtra("fcm_registration_token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(fcm_register_complete_intent);
    }
}
