// Stand-in for Google sign-in: a silent sign-in signs a local account in for the process.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient
{
    GoogleSignInClient()
    {
    }

    public void silentSignIn()
    {
        if (GoogleSignIn.s_account == null)
            GoogleSignIn.s_account = new GoogleSignInAccount();
    }
}
