/*
 * Returns a lazy value whose first computation is guarded by a lock.
 */
package support

public fun <T> lazy(initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer)
