/*
 * Handles incoming Firebase Cloud Messaging messages by parsing the message's "data" entry with
 * SHSFCMParser into string extras. If the stored gec_app_in_front preference is true, the extras
 * go out as a local broadcast so the running game can handle them. Otherwise a system notification
 * is built, and tapping it relaunches the app with action shs_action_handle_fcm and the same
 * extras.
 */
package com.selnedor.shared.firebase.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.shared.R;

import java.util.Map;
import java.util.Random;

public class SHSFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SHSFirebaseMsgSrvc";
    /**
     * Passed as the notification ID, so each new notification replaces the one still shown from an
     * earlier message.
     */
    private static final int PENDING_MESSAGE_PROCESSING_CODE = 101;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // The parsed map is null-checked before each use, both in the log line and in
        // putExtraData.
        Map<String, String> extra = SHSFCMParser.parse(remoteMessage.getData().get("data"));
        RemoteMessage.Notification notification =  remoteMessage.getNotification();
        Log.d(TAG, "onMessageReceived: " + (extra != null ? extra.toString():"no extra data") + (notification != null ? (" [notification]: " + notification.toString()):"no notification content"));
        // The in-front flag is read from default shared preferences; with no stored value it
        // counts as false, so a notification is shown.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //If the game is in front deliver a broadcast instead of a notification
        if (sharedPref.getBoolean("gec_app_in_front", false)) {
            Intent fcm_notification_intent = new Intent("fcm_notification_intent_filter");
            putExtraData(fcm_notification_intent, extra);
            LocalBroadcastManager.getInstance(this).sendBroadcast(fcm_notification_intent);
        } else {
            sendNotification(remoteMessage);
        }
    }

    private void putExtraData(Intent intent, Map<String, String> extra) {
        // A null intent or a null or empty map leaves the intent unchanged; otherwise each entry
        // becomes a string extra under its own key.
        if (intent == null || extra == null || extra.isEmpty()) return;
        for (Map.Entry<String, String> data : extra.entrySet()) {
            intent.putExtra(data.getKey(), data.getValue());
        }
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            Log.e(TAG, "SendNotification: Message parameter is null!");
            return;
        }
        // Reuses the app's launcher intent but replaces its action, so the launched activity can
        // tell a notification tap from a normal start; SINGLE_TOP hands the intent to an existing
        // top instance through onNewIntent.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        notificationIntent.setAction("shs_action_handle_fcm");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Map<String, String> extra = SHSFCMParser.parse(remoteMessage.getData().get("data"));
        putExtraData(notificationIntent, extra);
        // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras held by an earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteMessage.Notification notif_data = remoteMessage.getNotification();
        // Title and body come from the notification payload when there is one, and otherwise from
        // the custom_notification.title and custom_notification.body data keys.
        String notification_title = notif_data != null ? notif_data.getTitle() :
                remoteMessage.getData().get("custom_notification.title");
        String notification_body = notif_data != null ? notif_data.getBody() :
                remoteMessage.getData().get("custom_notification.body");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(notification_title)
                .setContentText(notification_body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Looks up a drawable named notification_icon in the running package's resources and uses
        // it in place of the icon set above; getIdentifier returns 0 when no such resource exists.
        int notification_icon_id = getResources().
                getIdentifier("notification_icon", "drawable", getPackageName());
        if (notification_icon_id != 0) notificationBuilder.setSmallIcon(notification_icon_id);
        int game_title_id = getResources().
                getIdentifier("app_name", "string", getPackageName());
        // When an app_name string exists, it replaces the title taken from the message.
        if (game_title_id != 0) notificationBuilder.setContentTitle(getString(game_title_id));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(PENDING_MESSAGE_PROCESSING_CODE, notificationBuilder.build());
    }
}
