/*
 * Realm record of one case's signature strings, two for BD and two for RD, all null until set.
 * Acceptance defaults true and agreement defaults false.
 */
package app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SignatureSet : RealmObject() {
    var technicianSignatureBdBase64: String? = null
    var customerSignatureBdBase64: String? = null
    var repairShopSignatureRdBase64: String? = null
    var driverSignatureRdBase64: String? = null
    var userAgreement: Boolean = false
    var userAcceptSignature: Boolean = true
    @PrimaryKey
    var caseId: Int = 0
}
