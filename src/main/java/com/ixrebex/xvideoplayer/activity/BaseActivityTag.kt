/*
 * Holds the simple class name of BaseActivity for use as a log tag.
 */
package com.ixrebex.xvideoplayer.activity

object BaseActivityTag {
    val tag = BaseActivity::class.simpleName
}
