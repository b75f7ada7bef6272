/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members
 * the app calls, under their real names. Loads succeed at once unless a test switches them off.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
