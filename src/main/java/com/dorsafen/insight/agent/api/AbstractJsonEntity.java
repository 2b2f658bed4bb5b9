package com.dorsafen.insight.agent.api;

import com.dorsafen.insight.agent.annotation.ContainsJsonEntities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Base of everything the agent reports. An entity is written as a JSON object that holds each of
 * its instance fields with a value under the field's own name, base class fields first. Fields
 * marked ContainsJsonEntities are written as nested objects (lists as arrays, maps as objects
 * keyed by the key's text); other values as they are, enums by their labels.
 */
public abstract class AbstractJsonEntity {

    public AbstractJsonEntity() {
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> type = getClass(); type != AbstractJsonEntity.class; type = type.getSuperclass()) {
            classes.add(0, type);
        }
        try {
            for (Class<?> type : classes) {
                for (Field field : type.getDeclaredFields()) {
                    // Static fields and the outer-instance reference of inner classes are skipped.
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value != null) {
                        json.put(field.getName(), toJsonValue(value, field.isAnnotationPresent(ContainsJsonEntities.class)));
                    }
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object toJsonValue(Object value, boolean entities) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (entities && value instanceof AbstractJsonEntity) {
            return ((AbstractJsonEntity) value).toJson();
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item, entities));
            }
            return array;
        } else if (entities && value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue(), true));
            }
            return object;
        } else if (value instanceof Enum) {
            return value.toString();
        }
        return value;
    }
}
