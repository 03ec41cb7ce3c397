package com.sybefen.fcm.model;

/**
 * An installed app that takes part in the push campaigns, with its application code.
 */
public class RelevantFcmApp {
    private String packageName;
    private int appCode;

    public RelevantFcmApp(String packageName, int appCode) {
        this.packageName = packageName;
        this.appCode = appCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getAppCode() {
        return appCode;
    }
}
