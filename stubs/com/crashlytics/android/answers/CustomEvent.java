// Stand-in for Answers' CustomEvent.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {
    public CustomEvent(String name) {
        super(name);
    }

    /**
     * Attributes are stored unchecked.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        put(key, value);
        return this;
    }
}
