/*
 * Stand-in for Firebase Remote Config (a service, not rebuilt): only the members the app calls,
 * under their real names. No server is asked: a fetch succeeds with no values, so every key
 * answers from the defaults given by setDefaults (the app's res/xml defaults map).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public boolean isDeveloperModeEnabled() {
        return false;
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
