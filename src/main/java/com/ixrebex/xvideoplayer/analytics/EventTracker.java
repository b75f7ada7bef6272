/*
 * Sends named events to Firebase Analytics, each with one "action" string parameter, after
 * reshaping the event name and cutting the action to 100 characters. getInstance keeps the first
 * tracker it builds in a static field, and logEvent reads the Firebase handle through that static
 * instance rather than through this, so getInstance must have run before any event is logged. The
 * Firebase handle is created lazily on first use and kept in a static field.
 */
package com.ixrebex.xvideoplayer.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventTracker {

    private static final String TAG = "a";
    /**
     * Built on the first getInstance call; the Context given on any later call is ignored.
     */
    private static EventTracker instance;
    private Context context;
    private static FirebaseAnalytics analytics;

    public EventTracker(Context context) {
        this.context = context;
    }

    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context);
        }
        return instance;
    }

    /**
     * A failure from FirebaseAnalytics.getInstance is swallowed and the field stays null, so the
     * next call tries again.
     */
    private FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            try {
                analytics = FirebaseAnalytics.getInstance(this.context);
            } catch (Exception e) {
            }
        }
        return analytics;
    }

    public void logEvent(String eventName, String action) {
        // Goes through the static instance, not this, so it depends on getInstance having already
        // set it.
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle eventBundle = new Bundle();
        action = this.truncateAction(action);
        eventBundle.putString("action", action);

        eventName = this.sanitizeEventName(eventName);
        analytics.logEvent(eventName, eventBundle);
        this.logDebug(eventName + " " + action);
    }

    /**
     * Keeps only the first 100 characters, so a 130-character action becomes 100 characters long;
     * null and empty values are returned unchanged.
     */
    private String truncateAction(String action) {
        if (!TextUtils.isEmpty(action) && action.length() > 100) {
            action = action.substring(0, 100);
        }
        return action;
    }

    /**
     * Null and empty names come back unchanged. Otherwise a "K" is put in front when the first
     * character is not a letter, the result is cut to 40 characters, and each character that is
     * not a letter, digit or underscore is replaced by '_'. Because the prefix comes before the
     * cut, a 40-character name such as "1..." loses its last character. Example: "9 ab-c" becomes
     * "K9 ab-c" and then "K9_ab_c".
     */
    private String sanitizeEventName(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            char firstChar = eventName.charAt(0);
            if (!Character.isLetter(firstChar)) {
                eventName = "K" + eventName;
            }

            if (eventName.length() > 40) {
                eventName = eventName.substring(0, 40);
            }

            for (int i = 0; i < eventName.length(); ++i) {
                if (!Character.isLetterOrDigit(eventName.charAt(i))
                        && eventName.charAt(i) != '_') {
                    // String.replace swaps every occurrence of that character at once, and the
                    // length stays the same, so index i stays valid.
                    eventName = eventName.replace(eventName.charAt(i), '_');
                }
            }
        }
        return eventName;
    }

    private void logDebug(String logInfo) {
    }
}
