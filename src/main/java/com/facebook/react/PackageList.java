package com.facebook.react;

import com.fenrivel.FenriVelPackage;
import com.github.kevinejohn.keyevent.KeyEventPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked packages of the app's React Native libraries, as autolinking generates them.
 * MainApplication appends its own packages, so the list is mutable.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new KeyEventPackage(),
      new FenriVelPackage()
    ));
  }
}
