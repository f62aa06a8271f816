package app.data.model

import io.realm.RealmObject

open class AgreementInfo : RealmObject() {
    /**
     * agreementSignAccepted starts true, while repairShopAgreement starts false until set.
     */
    var agreementSignAccepted: Boolean = true
    var repairShopAgreement: Boolean = false
    var companyName: String? = ""
    var caseId: Int = 0
}
