// Stand-in for Firebase instance ids: one random token made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();

    private final String m_token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance()
    {
        return s_instance;
    }

    public String getToken()
    {
        return m_token;
    }
}
