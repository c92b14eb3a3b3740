/*
 * Exposes one custom permission name as a compile-time constant, read as
 * Manifest.permission.JPUSH_MESSAGE.
 */
package com.galnevo.galnevo;

public final class Manifest {
    /**
     * Holds the custom permission name as one literal string constant.
     */
    public static final class permission{
        public static final String JPUSH_MESSAGE = "com.galnevo.galnevo.permission.JPUSH_MESSAGE";
    }
}
