// Stand-in for Firebase instance ids: the service told when the token is refreshed; nothing tells it but the caller.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
    public void onTokenRefresh()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
