/*
 * Holds the custom permission name for receiving MiPush messages.
 */
package com.soltetor.tzsciencemuseum;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.soltetor.tzsciencemuseum.permission.MIPUSH_RECEIVE";
    }
}
