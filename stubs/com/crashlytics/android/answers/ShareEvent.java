// Stand-in for Answers' ShareEvent.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent {
    public ShareEvent() {
        super("Share");
    }

    public ShareEvent putMethod(String method) {
        put("method", method);
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        put("contentType", contentType);
        return this;
    }
}
