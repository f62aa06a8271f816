package app.status

/**
 * Enumerates three assignment kinds, the last combining the names of the first two.
 */
enum class AssignmentType {
    Driver,
    Dispatcher,
    DispatcherAndDriver
}
