package com.dranolor.smas.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JsonUtil {

    public static boolean isJsonArrayEmpty(JSONArray array) {
        return null == array || array.isEmpty();
    }

    /**
     * Parses each stored string as a JSON object, in list order.
     */
    public static JSONArray convertList2JsonArray(List<Object> list) {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.add(JSON.parseObject(String.valueOf(item)));
        }
        return array;
    }

    /**
     * Parses each stored string as a JSON array, one entry per stored item.
     */
    public static JSONArray convertListJsonArray2JsonArray(List<Object> list) {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.add(JSON.parseArray(String.valueOf(item)));
        }
        return array;
    }

    /**
     * Merges one side of a book by price: one entry per price "p" with the volumes "v" summed. A
     * null array gives an empty one.
     */
    public static JSONArray combineJSONArray(JSONArray array) {
        Map<BigDecimal, BigDecimal> volumes = new TreeMap<>();
        if (null != array) {
            for (int i = 0; i < array.size(); i ++) {
                JSONObject order = array.getJSONObject(i);
                volumes.merge(order.getBigDecimal("p"), order.getBigDecimal("v"), BigDecimal::add);
            }
        }
        JSONArray combined = new JSONArray();
        for (Map.Entry<BigDecimal, BigDecimal> entry : volumes.entrySet()) {
            JSONObject level = new JSONObject();
            level.put("p", entry.getKey());
            level.put("v", entry.getValue());
            combined.add(level);
        }
        return combined;
    }

    /**
     * Sorts the array in place by price, "asc" or "desc".
     */
    public static void sortJsonArray(JSONArray array, String order) {
        Comparator<Object> byPrice = Comparator.comparing(item -> ((JSONObject) item).getBigDecimal("p"));
        array.sort("desc".equals(order) ? byPrice.reversed() : byPrice);
    }
}
