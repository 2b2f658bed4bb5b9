// Stand-in for the QuickJS binding's boolean value (the binding wraps a native JavaScript engine
// and is not served by any registry): holds the boolean it was made with.
package com.hippo.quickjs.android;

public final class JSBoolean extends JSValue {
    private final boolean value;

    JSBoolean(boolean value) {
        this.value = value;
    }

    public boolean getBoolean() {
        return value;
    }
}
