package app.welmerel.request

/**
 * This nested Signature is a separate type from WelmerelRdSignatureRequest.Signature.
 */
data class WelmerelBdSignatureRequest(
    var caseId: Int,
    var signatures: List<Signature>
) {
    data class Signature(
        var signatureKey: String,
        var fileName: String,
        var extension: String,
        var contentType: String,
        var base64: String
    )
}
