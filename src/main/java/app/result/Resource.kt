package app.result

/**
 * Wraps an outcome: Success exposes its data as response, while Failure keeps its error private.
 */
sealed class Resource<T>(val response: T? = null, private val error: Throwable? = null) {

    class Success<T>(data: T) : Resource<T>(data)

    class Failure<T>(error: Throwable) : Resource<T>(error = error)
}
