package app.status

/**
 * Failure kinds given to checkVersion callbacks: non-2xx response, transport failure, or data that
 * failed to parse.
 */
enum class FailureReason {
    FAILURE_GENERIC_ERROR,
    FAILURE_NO_INTERNET,
    FAILURE_INVALID_VERSION_FORMAT
}
