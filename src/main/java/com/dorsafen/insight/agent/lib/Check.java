/*
 * Argument guard that throws IllegalArgumentException naming the null value, otherwise returns it
 * for inline use.
 */
package com.dorsafen.insight.agent.lib;

public class Check {
    public static <T> T requireNonNull(String description, T object) {
       if (object == null) {
           throw new IllegalArgumentException(description + " cannot be null.");
       }
       return object;
    }
}
