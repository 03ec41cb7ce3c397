// Stand-in for Answers' SearchEvent.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent {
    public SearchEvent() {
        super("Search");
    }

    public SearchEvent putQuery(String query) {
        put("query", query);
        return this;
    }
}
