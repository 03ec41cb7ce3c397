// Stand-in for Firebase's FirebaseApp: holds the application context for the Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context context;

    public static void initializeApp(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Falls back to the process's Application while the init provider has not run yet (the
     * Application's onCreate may come first).
     */
    public static Context getApplicationContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return context;
    }
}
