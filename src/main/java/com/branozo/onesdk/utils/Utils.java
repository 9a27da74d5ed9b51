/*
 * Probes the classpath by name so callers can find out at run time which optional SDKs the game
 * ships.
 */
package com.branozo.onesdk.utils;

public class Utils {

    /**
     * Whether the named class can be loaded, that is whether its SDK is packed into the game.
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
