/*
 * Realm record of one case's inspection, keyed by caseId. Its four multi-choice lists start empty,
 * and its three single answers start as new Answer objects reading NONE.
 */
package app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CaseInspection : RealmObject() {
    var comment: String? = ""
    var vehicleEnvironments: RealmList<Answer> = RealmList()
    var chassisConditions: RealmList<Answer> = RealmList()
    var engineCompartments: RealmList<Answer> = RealmList()
    var vehicleEquipmentWheels: RealmList<Answer> = RealmList()
    var windowsClosed: Answer? = Answer()
    var vehicleWading: Answer? = Answer()
    var vehicleHasKey: Answer? = Answer()
    @PrimaryKey
    var caseId: Int = 0
}
