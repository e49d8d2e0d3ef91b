/*
 * Converts between a flat string map and a JSONObject in both directions.
 */
package com.talbetra.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map 与 JSON 互转，请求参数都经过这里。
 */
public class ChangeUtil {

    /**
     * Map 转成 JSON，每个条目一个属性
     */
    public static JSONObject Map2Json(Map<String, String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // A failing put is only logged and skipped, so the remaining entries are still
                // added.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * JSON 第一层的键值转成 Map，值都转成字符串
     */
    public static Map<String, String> parseJSON2Map(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers, booleans and nested objects or arrays into their text form,
            // e.g. {"a":1} becomes a -> "1".
            map.put(key, json.optString(key));
        }
        return map;
    }
}
