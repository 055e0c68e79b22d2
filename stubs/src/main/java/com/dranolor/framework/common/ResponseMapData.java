/*
 * Stand-in for the maker's framework class of the same name, which is not served anywhere: a small
 * replacement holding only what smas uses.
 */
package com.dranolor.framework.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of one JSON response, in the order they were added.
 */
public class ResponseMapData {

    private Map<String, Object> data = new LinkedHashMap<>();

    public void addResponseData(String key, Object value) {
        data.put(key, value);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
