/*
 * init must run with the Application before activities are created, so that its lifecycle callback
 * is registered when the launch activity's onActivityCreated fires. SafeguardedActivity then reads
 * wasLaunchActivityCreated and getLaunchActivityName. The flag lives only in memory, so a fresh
 * process starts with it false.
 */
package com.sybefen.safeguard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Notes whether the app's launch activity was created in this process, so a SafeguardedActivity
 * restored by the system after the process was killed can tell it has skipped the launch flow.
 */
public class SafeguardManager {

    private static SafeguardManager instance;

    private String launchActivityName;
    /**
     * Only ever set to true and never reset, so once the launch activity has been created in this
     * process it stays true.
     */
    private boolean launchActivityCreated;

    private SafeguardManager() {
    }

    public static SafeguardManager getInstance() {
        if (instance == null) instance = new SafeguardManager();
        return instance;
    }

    public void init(Application application) {
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The name is the class of the component that the package's launch intent points to.
        launchActivityName = launchIntent.getComponent().getClassName();
        Timber.d("Safeguard launch activity: %s", launchActivityName);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Compares exact class names, so only that activity class sets the flag; the other
                // callbacks are empty.
                if (activity.getClass().getName().equals(launchActivityName)) launchActivityCreated = true;
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public boolean wasLaunchActivityCreated() {
        return launchActivityCreated;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }
}
