/*
 * Walks a value tree recursively in either direction, building a new container at each level and
 * mapping each leaf by its runtime class or declared ReadableType. Going from org.json, integers
 * that fit an int stay ints and every other number becomes a double; going back, whole doubles
 * become longs through number. Nesting depth is bounded only by the call stack.
 */
package com.dorsafen.uk.jado.config;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts between org.json values and React Native maps and arrays, nested objects and arrays
 * included. JSONObject.NULL and null become null.
 */
public class JsonConverter {

    /**
     * Keys come from jsonObject itself, so get never meets a missing key; a nested object or array
     * is fully converted before it is put.
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            // Order matters: Integer is tested before Number, so 7 stays an int while a Long or a
            // Double such as 2.5 goes through putDouble, and a long beyond 2^53 loses precision
            // there.
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // JSONObject.NULL matches none of the branches above and lands here, as would any
                // other unexpected type.
                map.putNull(key);
            }
        }
        // A fresh map per call; the input JSONObject is only read.
        return map;
    }

    /**
     * Same type order as convertJsonToMap, and element positions are kept.
     */
    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushNull();
            }
        }
        return array;
    }

    /**
     * Dispatches on each key's declared ReadableType rather than instanceof; the switch covers all
     * six ReadableType values, so no key is dropped.
     */
    public static JSONObject toJsonObject(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    // JSONObject.NULL rather than Java null keeps the key present in the JSON
                    // object.
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // getDouble also reads integer values; number then turns 3.0 back into 3.
                    object.put(key, number(readableMap.getDouble(key)));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, toJsonObject(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, toJsonArray(readableMap.getArray(key)));
                    break;
            }
        }
        return object;
    }

    /**
     * Mirror of toJsonObject for arrays, appending elements in index order.
     */
    public static JSONArray toJsonArray(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(number(readableArray.getDouble(i)));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(toJsonObject(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(toJsonArray(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }

    /**
     * JavaScript numbers arrive as doubles; whole ones go back to JSON as integers, so that
     * getInt and getString read them as the bundled files wrote them.
     */
    private static Object number(double value) {
        // A whole value within long range becomes a long: 42.0 gives 42, 2.5 fails the rint test
        // and stays a double, 1e20 fails the range test and stays a double, and NaN and infinities
        // also stay doubles.
        if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
            return (long) value;
        }
        return value;
    }
}
