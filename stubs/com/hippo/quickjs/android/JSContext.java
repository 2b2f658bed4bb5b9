// Stand-in for the QuickJS binding's JSContext (the binding wraps a native JavaScript engine and
// is not served by any registry): makes plain Java values that hold what is set on them. No
// JavaScript runs.
package com.hippo.quickjs.android;

public class JSContext {
    public JSObject createJSObject() {
        return new JSObject();
    }

    public JSBoolean createJSBoolean(boolean value) {
        return new JSBoolean(value);
    }
}
