// Stand-in for the QuickJS binding's JSObject (the binding wraps a native JavaScript engine and is
// not served by any registry): holds the properties set on it.
package com.hippo.quickjs.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSObject extends JSValue {
    private final Map<String, JSValue> properties = new LinkedHashMap<>();

    JSObject() {
    }

    public void setProperty(String name, JSValue value) {
        properties.put(name, value);
    }

    public JSValue getProperty(String name) {
        return properties.get(name);
    }
}
