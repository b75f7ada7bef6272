/*
 * Holds HomeFragment's simple class name, used as its log tag.
 */
package com.ixrebex.xvideoplayer.fragment

object  HomeFragmentTag {
    val tag = HomeFragment::class.simpleName
}
