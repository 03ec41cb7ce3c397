package com.sybefen.fcm.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import timber.log.Timber;

public class PackageUtils {

    /**
     * Checks whether certain package (application) is installed or not.
     *
     * @param packageManager The {@link android.content.pm.PackageManager} class
     * @param packageName    The name of the package
     * @return true if the package is installed. false otherwise.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            // Only the lookup's success matters here. NameNotFoundException is the only signal
            // that the package is absent.
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the time when the package (application) is first installed.
     * The time is in the equivalent in the return type of {@link System#currentTimeMillis()}.
     *
     * @param packageManager The {@link android.content.pm.PackageManager} class
     * @param packageName    The name of the package
     * @return The time when the package (application) is first installed.
     */
    public static long getPackageInstallationTime(PackageManager packageManager, String packageName) {
        try {
            // A missing package falls back to the current time rather than an error value. Callers
            // cannot tell "not installed" apart from "installed just now".
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Package '%s' is not installed.", packageName);
            return System.currentTimeMillis();
        }
    }

    /**
     * Returns the most recent time when the package (application) is updated.
     * The time is in the equivalent in the return type of {@link System#currentTimeMillis()}.
     *
     * @param packageManager The {@link android.content.pm.PackageManager} class
     * @param packageName    The name of the package
     * @return The most recent time when the package (application) is updated. This can be same as the result of
     * {@link #getPackageInstallationTime(PackageManager, String)} if the
     * package is never updated after the installation.
     * @see #getPackageInstallationTime(PackageManager, String)
     */
    public static long getPackageUpdateTime(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            // Unlike the installation time, a missing package gives -1 here. Callers comparing the
            // two times must handle the negative value first.
            return packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Package '%s' is not installed.", packageName);
            return -1L;
        }
    }

    /**
     * Checks whether the given {@link PackageInfo} is relevant (has sybefen_fcm_enabled and
     * sybefen_fcm_application_code on the meta-data).
     *
     * @return true if the package has sybefen_fcm_enabled and sybefen_fcm_application_code
     * on the meta-data, false otherwise.
     */
    public static boolean isRelevantPackage(PackageInfo packageInfo) {
        // A null bundle means not relevant. The bundle is only filled when the PackageInfo was
        // fetched with GET_META_DATA. Only the presence of both keys is checked, not their values.
        Bundle metaData = packageInfo.applicationInfo.metaData;
        return metaData != null &&
                metaData.containsKey("sybefen_fcm_enabled") &&
                metaData.containsKey("sybefen_fcm_application_code");
    }
}
