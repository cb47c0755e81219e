// Stand-in for Google sign-in: hands out clients and the account that one of them signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn
{
    static volatile GoogleSignInAccount s_account = null;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient();
    }

    /**
     * null until a client has signed in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return s_account;
    }
}
