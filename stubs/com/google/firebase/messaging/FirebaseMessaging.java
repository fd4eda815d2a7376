package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Firebase messaging: keeps the topics this install is subscribed to. */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Only records the topic locally; the real call returns a Task.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }
}
