/*
 * Short-lived activity that receives a URI intent and forwards it to the app's launch activity,
 * with action INTENT_ACTION and FLAG_ACTIVITY_SINGLE_TOP. The flag lets a running top instance
 * receive the intent through onNewIntent instead of a new copy being started. Subclasses supply
 * the expected scheme and may add extras of their own.
 */
package com.selnedor.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public abstract class IntentUriHandlerBase extends Activity {
    public static final String INTENT_ACTION = "shs_action_handle_uri";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent incomingIntent = getIntent(); //make sure this isn't null.
        if (incomingIntent != null) {
            Uri intentUri = incomingIntent.getData();
            Log.i("URI HANDLER", String.valueOf(intentUri));
            if (intentUri != null)
            {
                Intent gameIntent = getPackageManager().getLaunchIntentForPackage( getPackageName() );
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                gameIntent.setAction(INTENT_ACTION);

                // The built-in extras are added first, so the subclass hook can read or overwrite
                // them before the game activity starts.
                inner_processIntentUri(intentUri, gameIntent);
                processIntentUri(intentUri, gameIntent);

                startActivity(gameIntent);
            }
            // Finishes whenever an intent exists, whether or not it carried a URI.
            finish();
        }
    }

    protected abstract String getBundleScheme();

    protected abstract void processIntentUri(Uri intentUri, Intent gameIntent);

    private void inner_processIntentUri(Uri intentUri, Intent gameIntent)
    {
        String scheme = intentUri.getScheme();
        String host = intentUri.getHost();

        String bundle_scheme = getBundleScheme();
        // This is an exact, case-sensitive match. A URI with that scheme and host ABC123 puts
        // promo_code ABC123 on the game intent, while an empty or missing host adds nothing.
        if (scheme.compareTo(bundle_scheme) == 0)
        {
            if (host != null && !host.isEmpty())
            {
                gameIntent.putExtra("promo_code", host);
            }
        }
    }

}
