package com.sybefen.fcm.model;

/**
 * Told about every received push (by collapse key) and every shown notification.
 */
public interface OnFcmMessage {
    void onMessageReceive(String messageSentId);

    void onNotificationShown(String messageSentId);
}
