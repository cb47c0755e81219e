/*
 * Gives the shared URI handler this game's scheme string and leaves incoming URI intents
 * unhandled, since processIntentUri has an empty body.
 */
package com.selnedor.railmaze;

import android.content.Intent;
import android.net.Uri;

import com.selnedor.game.IntentUriHandlerBase;

public class IntentUriHandler extends IntentUriHandlerBase {

    @Override
    protected String getBundleScheme() {
        return "com.selnedor.railmaze";
    }

    @Override
    protected void processIntentUri(Uri uri, Intent intent) {
    }

}
