/* Stand-in for RudderStack's RudderProperty (not served here): the properties of a tracked event. */
package com.rudderstack.android.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class RudderProperty {
    private final Map<String, Object> map = new HashMap<>();

    public void putValue(Map<String, Object> values) {
        if (values != null) map.putAll(values);
    }

    public Map<String, Object> getMap() {
        return new HashMap<>(map);
    }
}
