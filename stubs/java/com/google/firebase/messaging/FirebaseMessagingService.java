// Stand-in for Firebase Cloud Messaging: the service that receives messages; nothing delivers them but the caller.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage message)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
