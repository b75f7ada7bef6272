/*
 * Empty class with no members; it can be used only as a type.
 */
package com.ixrebex.xvideoplayer.event;

public class EmptyMarkerH {
}
