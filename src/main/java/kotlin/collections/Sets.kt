@file:kotlin.jvm.JvmMultifileClass
@file:kotlin.jvm.JvmName("SetsKt")

package kotlin.collections

/**
 * Returns the empty read-only set.
 */
public fun <T> emptySet(): Set<T> = EmptySet

// Replaces an empty or single-element set with the shared empty set or a singleton set.
public fun <T> optimizeReadOnlySet(set: Set<T>): Set<T> = when (set.size) {
    // Empty input returns the shared empty set instead of the caller's instance.
    0 -> emptySet()
    // A single element is rewrapped as a singleton. Larger sets are returned as the same instance.
    1 -> setOf(set.iterator().next())
    else -> set
}
