/*
 * Two singleton outcomes, Success and Failure, both typed as SignatureMarker.
 */
package app.model.result

sealed class Outcome : SignatureMarker {

    object Success : Outcome()

    object Failure : Outcome()

}
