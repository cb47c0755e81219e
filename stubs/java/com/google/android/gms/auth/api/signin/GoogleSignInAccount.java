// Stand-in for Google sign-in: the signed-in account; it carries nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
    GoogleSignInAccount()
    {
    }
}
