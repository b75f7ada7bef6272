/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members
 * the app calls, under their real names. Loads succeed at once unless a test switches them off.
 */
package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    /**
     * Off by default; a test may set it to make every following load fail with NO_FILL.
     */
    public static boolean failLoads;

    public static void addTestDevices(Collection<String> hashes) {
        testDevices.addAll(hashes);
    }
}
