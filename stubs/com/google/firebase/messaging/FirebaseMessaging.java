// Stand-in for Firebase Messaging's topic calls: the subscribed topics are kept in SharedPreferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Topic names are not checked here, while Firebase rejects names outside its allowed
     * characters.
     */
    public void subscribeToTopic(String topic) {
        setSubscribed(topic, true);
    }

    public void unsubscribeFromTopic(String topic) {
        setSubscribed(topic, false);
    }

    private synchronized void setSubscribed(String topic, boolean subscribed) {
        SharedPreferences preferences = FirebaseApp.getApplicationContext().getSharedPreferences("firebase_messaging", 0);
        Set<String> topics = new HashSet<>(preferences.getStringSet("topics", new HashSet<>()));
        if (subscribed) topics.add(topic);
        else topics.remove(topic);
        preferences.edit().putStringSet("topics", topics).apply();
    }
}
