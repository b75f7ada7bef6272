@file:kotlin.jvm.JvmMultifileClass
@file:kotlin.jvm.JvmName("SetsKt")

package kotlin.collections

/**
 * Returns a read-only set with the only element [element].
 */
public fun <T> setOf(element: T): Set<T> = java.util.Collections.singleton(element)
