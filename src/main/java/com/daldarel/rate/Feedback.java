/*
 * Serializable bag of string key-value pairs. put returns the same object so calls can be chained,
 * and getInfos returns the backing map itself, not a copy.
 */
package com.daldarel.rate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Feedback implements Serializable {
    private static final long serialVersionUID = 1l;

    private Map<String, String> infos;

    public Feedback() {
        infos = new HashMap<>();
    }

    public Feedback put(String key, String value) {
        infos.put(key, value);
        return this;
    }

    public String get(String key) {
        return infos.get(key);
    }

    public Map<String, String> getInfos() {
        return infos;
    }
}
