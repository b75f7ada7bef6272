package com.ixrebex.xvideoplayer.event;

/** Posted when the user becomes VIP (a purchase or a restore); the lists drop their ad rows. */
public class VipChangedEvent {
}
