/*
 * Request body pairing a case id and company name with signature files, each carried as base64
 * text.
 */
package app.welmerel.request

data class WelmerelRdSignatureRequest(
    var caseId: Int,
    var companyName: String,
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
