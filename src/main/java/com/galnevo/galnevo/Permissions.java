package com.galnevo.galnevo;

public final class Permissions {
    /**
     * Holds the custom permission name as one literal string constant.
     */
    public static final class JPushPermission{
        public static final String JPUSH_MESSAGE_PERMISSION = "com.galnevo.galnevo.permission.JPUSH_MESSAGE";
    }
}
