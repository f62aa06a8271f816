package app.model.result

/**
 * Common supertype of Outcome and Choice, so either can be passed as a SignatureMarker.
 */
interface SignatureMarker
