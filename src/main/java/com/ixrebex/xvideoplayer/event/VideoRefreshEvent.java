package com.ixrebex.xvideoplayer.event;

/** Posted when files left the video list for the safe box; the host rescans the videos. */
public class VideoRefreshEvent {
}
