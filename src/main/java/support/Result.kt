/*
 * Stores either a success value or a Failure wrapping a Throwable in a single untyped field.
 * Success and failure are told apart only by checking whether that field is a Failure.
 */
package support

@JvmInline
public value class Result<out T> @PublishedApi internal constructor(
    @PublishedApi
    internal val value: Any?
) : java.io.Serializable {

    public companion object

    public val isSuccess: Boolean get() = value !is Failure

    public val isFailure: Boolean get() = value is Failure

    public fun exceptionOrNull(): Throwable? =
        if (value is Failure) value.exception else null

    public override fun toString(): String =
        if (value is Failure) value.toString() else "Success($value)"

    /**
     * Two failures are equal when their exceptions are equal, which lets Result equality compare
     * wrapped errors.
     */
    internal class Failure(
        @JvmField
        public val exception: Throwable
    ) : java.io.Serializable {
        public override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        public override fun hashCode(): Int = exception.hashCode()
        public override fun toString(): String = "Failure($exception)"
    }
}
