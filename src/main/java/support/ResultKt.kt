/*
 * Wraps an exception in the Failure object that Result stores as its raw value.
 */
package support

@PublishedApi
internal fun failure(exception: Throwable): Any = Result.Failure(exception)
