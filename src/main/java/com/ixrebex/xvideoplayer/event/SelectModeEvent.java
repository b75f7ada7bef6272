/*
 * Carries one boolean, fixed at construction and never changed afterwards.
 */
package com.ixrebex.xvideoplayer.event;

public class SelectModeEvent {
    private boolean enabled;

    public SelectModeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
