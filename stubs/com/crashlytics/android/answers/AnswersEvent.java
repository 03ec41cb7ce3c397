// Stand-in for Answers' event base: a name and its attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    AnswersEvent(String name) {
        this.name = name;
    }

    void put(String key, String value) {
        attributes.put(key, value);
    }

    @Override
    public String toString() {
        return name + attributes;
    }
}
