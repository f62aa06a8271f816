/*
 * Realm record of a case's agreement flags and company name, one per caseId; signing starts
 * accepted, repair-shop agreement starts false.
 */
package app.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AgreementInfo : RealmObject() {
    var agreementSignAccepted: Boolean = true
    var repairShopAgreement: Boolean = false
    var companyName: String? = ""
    @PrimaryKey
    var caseId: Int = 0
}
