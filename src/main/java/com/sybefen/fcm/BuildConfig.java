package com.sybefen.fcm;

public final class BuildConfig {
    public static final int SYBEFEN_FCM_VERSION_CODE = 1;
}
