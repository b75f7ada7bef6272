/*
 * Posted by SubtitleDialogFragment with the newly stored subtitle on/off state.
 */
package com.ixrebex.xvideoplayer.event;

public class SubtitleSwitchEvent {
    public final boolean flag;

    public SubtitleSwitchEvent(boolean flag) {
        this.flag = flag;
    }
}
