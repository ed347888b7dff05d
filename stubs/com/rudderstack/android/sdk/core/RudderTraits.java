/* Stand-in for RudderStack's RudderTraits (not served here): the user traits passed to identify(). */
package com.rudderstack.android.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class RudderTraits {
    private final Map<String, Object> traits = new HashMap<>();

    public RudderTraits putUserName(String userName) {
        traits.put("userName", userName);
        return this;
    }

    public RudderTraits putPhone(String phone) {
        traits.put("phone", phone);
        return this;
    }

    public RudderTraits putBirthday(String birthday) {
        traits.put("birthday", birthday);
        return this;
    }

    public Map<String, Object> getTraits() {
        return new HashMap<>(traits);
    }
}
