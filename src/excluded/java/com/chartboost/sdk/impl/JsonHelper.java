package com.chartboost.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

abstract class x2 {

    
    /**
     * Check for and return a nested object contained within an obj. Breaks on first
     * JSONObject invalid or key not found; returns null if obj is null.
     */
    public static JSONObject a(JSONObject obj, String... keys) {
        // Starting from obj itself means an empty key list returns obj unchanged.
        JSONObject ret = obj;

        for (String key : keys) {
            // Once a level is missing or not an object, ret stays null for the rest of the keys.
            if (ret != null) {
                ret = ret.optJSONObject(key);
            } else {
                break;
            }
        }

        return ret;
    }

    /**
     * One key value struct, used to build a JSONObject from pairs
     */
    public static class a_2 {

        public final String a;
        public final Object b;

        public a_2(String key, Object value) {
            this.a = key;
            this.b = value;
        }
    }

    
    /**
     * A convinience method for json serialize a number of key,value pairs
     */
    public static JSONObject a(a_2... pairs) {
        JSONObject jObj = new JSONObject();

        // Pairs are put in order, so a later pair with the same key overwrites an earlier one.
        for (a_2 pair : pairs) {
            a(jObj, pair.a, pair.b);
        }

        return jObj;
    }

    
    
    /**
     * Convinience method attempts to put the value into the object without exception.
     */
    public static void a(final JSONObject obj, final String key, final Object val) {
        try {
            obj.put(key, val);
        } catch (JSONException e) {
            tb.b("put (" + key + ")", e);
        }
    }

    
    
    /**
     * Convinience method that attempts to create a key-value pair
     */
    public static a_2 a(String key, Object value) {
        // Pairs with key "a" and value 1 built this way and passed to the varargs overload yield
        // {"a":1}.
        return new a_2(key, value);
    }
}
