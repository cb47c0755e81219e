/*
 * Turns a broadcast, such as one fired by an alarm, into a status-bar notification built from its
 * extras: the text, the title and the path of a sound file. The notification cancels itself when
 * tapped, vibrates only when the device's notification vibration setting allows it, and opens the
 * app through its launch intent. Any failure along the way, such as a missing extra, is caught and
 * printed, so no notification appears and the receiver does not crash.
 */
package com.selnedor.game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("notification_text");
            String title = bundle.getString("notification_title");
            bundle.getString("notification_type");
            String sound_path = bundle.getString("notification_sound_path");

            File soundFile = new File(sound_path);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSound(Uri.fromFile(soundFile))
                    .setSmallIcon(GameActivityBase.R_NOTIFICATION_ICON)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The pattern starts with no delay (0 ms) and then vibrates for 1000 ms.
            if(audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
                mBuilder.setVibrate(new long[]{0, 1000});
            }

            // Tapping the notification starts the app the same way the launcher does.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );

            PendingIntent resultPendingIntent = PendingIntent.getActivity( context,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is always 0, so each new alarm replaces the notification still showing
            // instead of stacking beside it.
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
