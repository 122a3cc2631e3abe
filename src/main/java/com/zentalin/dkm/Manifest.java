/*
 * Exposes the app's JPush message permission name as a string constant.
 */
package com.zentalin.dkm;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zentalin.dkm.permission.JPUSH_MESSAGE";
    }
}
