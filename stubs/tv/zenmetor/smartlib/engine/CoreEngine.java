// Stand-in for the SmartLib engine's core (SmartLib is a vendor library no registry serves): holds
// the one JavaScript context that player adapters make their values in.
package tv.zenmetor.smartlib.engine;

import com.hippo.quickjs.android.JSContext;

public class CoreEngine {
    private static final CoreEngine INSTANCE = new CoreEngine();
    private final JSContext jsContext = new JSContext();

    public static CoreEngine getInstance() {
        return INSTANCE;
    }

    public JSContext getJSContext() {
        return jsContext;
    }
}
