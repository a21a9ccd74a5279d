package com.misarel.hei.android.okhttp.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered name/value pairs, sent as a form or as headers. A null value is sent as "".
 */
public class Parameter {
    private final Map<String, String> params = new LinkedHashMap<>();

    public Parameter add(String key, Object value) {
        params.put(key, value == null ? "" : value.toString());
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
