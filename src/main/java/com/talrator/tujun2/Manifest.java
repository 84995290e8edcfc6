/*
 * Declares the push-message permission name as a constant.
 */
package com.talrator.tujun2;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.anmintong.tujun.permission.JPUSH_MESSAGE";
    }
}
