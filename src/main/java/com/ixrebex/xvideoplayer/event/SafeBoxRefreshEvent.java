package com.ixrebex.xvideoplayer.event;

/** Posted when files were moved into the safe box; the safe-box list reloads. */
public class SafeBoxRefreshEvent {
}
