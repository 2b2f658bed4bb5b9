// Stand-in for the QuickJS binding's JSValue (the binding wraps a native JavaScript engine and is
// not served by any registry): a value made by a JSContext.
package com.hippo.quickjs.android;

public abstract class JSValue {
    JSValue() {
    }
}
