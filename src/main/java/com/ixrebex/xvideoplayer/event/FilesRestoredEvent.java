package com.ixrebex.xvideoplayer.event;

/** Posted when files were restored from the safe box; the host rescans the videos. */
public class FilesRestoredEvent {
}
