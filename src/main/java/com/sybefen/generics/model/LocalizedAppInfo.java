package com.sybefen.generics.model;

/**
 * Name and description of a promoted app in one language, filled by Gson.
 */
public class LocalizedAppInfo {
    private String appName;
    private String appDescription;

    public String getAppName() {
        return appName;
    }

    public String getAppDescription() {
        return appDescription;
    }
}
