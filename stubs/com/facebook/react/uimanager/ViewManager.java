// Stand-in for React Native's ViewManager (React Native's runtime has no desktop JVM build):
// creates a view for a React tag and sets the props that JavaScript gives through the manager's
// @ReactProp setters; a prop given as null gets the setter's default, as React Native does.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  public void updateProperties(T viewToUpdate, ReadableMap props) {
    ReadableMapKeySetIterator keys = props.keySetIterator();
    while (keys.hasNextKey()) {
      String key = keys.nextKey();
      Method setter = findSetter(key);
      if (setter == null) {
        continue;
      }
      try {
        setter.invoke(this, viewToUpdate, propValue(setter, props, key));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException("Error while updating property '" + key + "' of a view managed by: " + getName(), e.getCause());
      }
    }
  }

  private Method findSetter(String name) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop != null && prop.name().equals(name) && method.getParameterTypes().length == 2) {
        return method;
      }
    }
    return null;
  }

  private static Object propValue(Method setter, ReadableMap props, String key) {
    ReactProp prop = setter.getAnnotation(ReactProp.class);
    Class<?> type = setter.getParameterTypes()[1];
    boolean isNull = props.isNull(key);
    if (type == int.class) return isNull ? prop.defaultInt() : props.getInt(key);
    if (type == float.class) return isNull ? prop.defaultFloat() : (float) props.getDouble(key);
    if (type == double.class) return isNull ? prop.defaultDouble() : props.getDouble(key);
    if (type == boolean.class) return isNull ? prop.defaultBoolean() : props.getBoolean(key);
    if (isNull) return null;
    if (type == String.class) return props.getString(key);
    if (type == ReadableMap.class) return props.getMap(key);
    if (type == ReadableArray.class) return props.getArray(key);
    if (type == Dynamic.class) return props.getDynamic(key);
    if (type == Integer.class) return props.getInt(key);
    if (type == Float.class) return (float) props.getDouble(key);
    if (type == Double.class) return props.getDouble(key);
    return props.getBoolean(key);
  }
}
