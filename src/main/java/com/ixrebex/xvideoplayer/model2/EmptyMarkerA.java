package com.ixrebex.xvideoplayer.model2;

public class EmptyMarkerA {
}
