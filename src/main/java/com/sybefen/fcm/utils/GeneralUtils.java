package com.sybefen.fcm.utils;

public class GeneralUtils {

    /**
     * Checks whether the current app id is one of the allowed app ids.
     * @param allowedAppIds The array of integers that refers to the app ids that are allowed.
     * @param currentAppId The app id of the current application.
     * @return true if the currentAppId is one of allowedAppIds. false otherwise.
     */
    public static boolean isTargetAppId(int[] allowedAppIds, int currentAppId) {
        // An empty array gives false. A null array throws NullPointerException, so callers must
        // pass an array.
        for(int appId : allowedAppIds) {
            if(appId == currentAppId) {
                return true;
            }
        }
        return false;
    }
}
