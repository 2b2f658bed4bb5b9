// Stand-in for React Native's I18nUtil (React Native's runtime has no desktop JVM build): keeps
// whether right-to-left layout is allowed in the app's preferences.
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

public class I18nUtil {
  private static final String SHARED_PREFS_NAME = "com.facebook.react.modules.i18nmanager.I18nUtil";
  private static final String KEY_FOR_PREFS_ALLOWRTL = "RCTI18nUtil_allowRTL";
  private static I18nUtil sSharedI18nUtilInstance;

  public static synchronized I18nUtil getInstance() {
    if (sSharedI18nUtilInstance == null) {
      sSharedI18nUtilInstance = new I18nUtil();
    }
    return sSharedI18nUtilInstance;
  }

  public void allowRTL(Context context, boolean allowRTL) {
    context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FOR_PREFS_ALLOWRTL, allowRTL).apply();
  }
}
