@file:kotlin.jvm.JvmMultifileClass
@file:kotlin.jvm.JvmName("ae")

package kotlin.collections

/**
 * Returns a read-only set with the only element [element].
 */
public fun <T> a(element: T): Set<T> = java.util.Collections.singleton(element)
