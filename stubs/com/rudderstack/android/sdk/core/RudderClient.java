/*
 * Stand-in for com.rudderstack.android.sdk:core's RudderClient (not served here). No event leaves
 * the machine: the client keeps the identity (user id, traits, alias, anonymous id), the session id
 * and every tracked event (name and properties) where a test can read them.
 */
package com.rudderstack.android.sdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RudderClient {
    private static RudderClient instance;
    private final RudderConfig config;
    private final List<TrackedEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());
    private String anonymousId = UUID.randomUUID().toString();
    private String userId;
    private RudderTraits traits;
    private String aliasId;
    private Long sessionId;

    private RudderClient(RudderConfig config) {
        this.config = config;
        startSession();
    }

    public static synchronized RudderClient getInstance(Context context, String writeKey, RudderConfig config) {
        if (instance == null) instance = new RudderClient(config);
        return instance;
    }

    private void startSession() {
        sessionId = config != null && config.isAutoSessionTracking() ? System.currentTimeMillis() / 1000 : null;
    }

    public void track(String event, RudderProperty properties) {
        trackedEvents.add(new TrackedEvent(event, properties != null ? properties.getMap() : Collections.emptyMap()));
    }

    public void identify(String userId, RudderTraits traits, RudderOption option) {
        this.userId = userId;
        this.traits = traits;
    }

    public void alias(String newId) {
        this.aliasId = newId;
    }

    /** Sends the queued events to the data plane; there is none here, so they stay readable. */
    public void flush() {
    }

    public void reset(boolean clearAnonymousId) {
        userId = null;
        traits = null;
        aliasId = null;
        if (clearAnonymousId) anonymousId = UUID.randomUUID().toString();
        startSession();
    }

    public Long getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public RudderTraits getTraits() {
        return traits;
    }

    public String getAliasId() {
        return aliasId;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public List<TrackedEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }

    /** One track() call: the event name and a copy of its properties. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> properties;

        TrackedEvent(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }
}
