package app.model.result

/**
 * Two singleton results; being sealed, a when over Outcome needs no else branch.
 */
sealed class Outcome : Marker2 {

    object Success : Outcome()

    object Failure : Outcome()

}
