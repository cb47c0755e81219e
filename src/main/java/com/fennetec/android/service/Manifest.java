/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.fennetec.android.service;

public final class Manifest {
    public static final class permission {
        public static final String SEND="com.fennetec.android.permission.SEND";
    }
}
