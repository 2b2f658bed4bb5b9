// Stand-in for Amazon Device Messaging's ADM client (the SDK is a jar that no registry serves, and
// on Fire OS the device itself provides it). It plays the device's messaging service: registering
// makes a registration id, keeps it, and answers through the app's ADM receiver, as the service
// does, with a REGISTRATION intent that carries the id; unregistering forgets the id and answers
// the same way. No message reaches the device from a server here.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
  static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
  static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
  static final String EXTRA_REGISTRATION_ID = "registration_id";
  static final String EXTRA_UNREGISTERED = "unregistered";
  static final String EXTRA_ERROR = "error";
  private static final String STORE_NAME = "com.amazon.device.messaging";

  private final Context mContext;

  public ADM(Context context) {
    mContext = context.getApplicationContext();
  }

  /** Null until registration has answered. */
  public String getRegistrationId() {
    return store().getString(EXTRA_REGISTRATION_ID, null);
  }

  public void startRegister() {
    String registrationId = UUID.randomUUID().toString();
    store().edit().putString(EXTRA_REGISTRATION_ID, registrationId).apply();
    answer(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, registrationId));
  }

  public void startUnregister() {
    String registrationId = getRegistrationId();
    store().edit().remove(EXTRA_REGISTRATION_ID).apply();
    answer(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, registrationId));
  }

  private void answer(Intent intent) {
    mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()).addCategory(mContext.getPackageName()));
  }

  private SharedPreferences store() {
    return mContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
  }
}
