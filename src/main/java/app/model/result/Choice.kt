/*
 * Two singleton choices, Accept and Decline, both typed as SignatureMarker.
 */
package app.model.result

sealed class Choice : SignatureMarker {
    object Accept : Choice()
    object Decline : Choice()

}
