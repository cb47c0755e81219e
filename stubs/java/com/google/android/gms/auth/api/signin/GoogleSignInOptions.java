// Stand-in for Google sign-in: the options of a sign-in; only the games one is used.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions()
    {
    }
}
