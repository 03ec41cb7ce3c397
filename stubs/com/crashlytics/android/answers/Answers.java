// Stand-in for Answers: each logged event is written to Logcat.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Events only reach Logcat; Answers itself uploads them.
     */
    private void log(String call, AnswersEvent event) {
        Log.i("Answers", call + " " + event);
    }

    public void logCustom(CustomEvent event) {
        log("logCustom", event);
    }

    public void logShare(ShareEvent event) {
        log("logShare", event);
    }

    public void logSearch(SearchEvent event) {
        log("logSearch", event);
    }

    public void logContentView(ContentViewEvent event) {
        log("logContentView", event);
    }
}
