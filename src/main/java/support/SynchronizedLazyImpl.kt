/*
 * Computes a value on first access by double-checked locking, with a volatile field that holds a
 * sentinel until the value is set.
 */
package support

internal class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, java.io.Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    /**
     * With no lock supplied, the instance locks on itself.
     */
    private val lock = lock ?: this

    override val value: T
        get() {
            // The fast path reads the volatile field without locking once a value has been stored.
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // The second check under the lock stops a thread that was waiting from running the
                // initializer again. If the initializer throws, nothing is stored and the next
                // access retries.
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropping the initializer after success releases whatever it captured.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization writes the computed value and triggers initialization if needed.
     */
    private fun writeReplace(): Any = lazyOf(value)
}
