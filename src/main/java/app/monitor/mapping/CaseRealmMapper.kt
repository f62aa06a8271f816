package app.monitor.mapping

import app.data.model.AnswerOption
import app.data.model.Answer
import app.data.model.CaseInspection
import app.welmerel.response.WelmerelBdAnswerResponse
import app.model.WelmerelAnswerModel
import io.realm.RealmList

/**
 * Each entry is read through toStatusEnum, so the result has the same length and order as the
 * RealmList.
 */
fun RealmList<Answer>.toStatusEnumList(): List<AnswerOption> {
    return this.map { it.toStatusEnum() }
}

fun List<AnswerOption>.toRealmList(): RealmList<Answer> {
    // A RealmList made with its constructor is unmanaged, so building it needs no open Realm
    // transaction.
    val realmList = RealmList<Answer>()
    realmList.addAll(this.map { it.toStatusEntity() })
    return realmList
}

// Unknown values fall back to AnswerOption.NONE.
fun String.statusFromString(): Answer {
    // valueOf only accepts an exact constant name, case included, and throws for anything else;
    // that exception is caught here.
    return (try {
        AnswerOption.valueOf(this)
    } catch (e: Exception) {
        AnswerOption.NONE
    }).toStatusEntity()
}

fun AnswerOption.toStatusEntity(): Answer {
    return Answer().apply {
        answerType = this@toStatusEntity.toString()
    }
}

fun Answer.toStatusEnum(): AnswerOption {
    return this.answerOption
}

fun List<String>.toStatusEnumListFromStrings(): List<AnswerOption> {
    // Unknown strings become NONE instead of being dropped, so the result keeps the input's length
    // and order.
    return this.map { (try { AnswerOption.valueOf(it) } catch (e: Exception) { AnswerOption.NONE }) }
}

fun WelmerelBdAnswerResponse.toRealmFromDto(): CaseInspection {
    return CaseInspection().apply {
        caseId = this@toRealmFromDto.caseId
        // A null single answer in the response stays null on the entity, while a null list below
        // becomes an empty RealmList.
        windowsClosed = this@toRealmFromDto.windowsClosed?.statusFromString()
        vehicleHasKey = this@toRealmFromDto.vehicleHasKey?.statusFromString()
        vehicleWading = this@toRealmFromDto.vehicleWading?.statusFromString()
        engineCompartments = this@toRealmFromDto.engineCompartments?.toStatusEnumListFromStrings()?.toRealmList() ?: RealmList()
        chassisConditions = this@toRealmFromDto.chassisConditions?.toStatusEnumListFromStrings()?.toRealmList() ?: RealmList()
        vehicleEquipmentWheels = this@toRealmFromDto.vehicleEquipmentWheels?.toStatusEnumListFromStrings()?.toRealmList() ?: RealmList()
        vehicleEnvironments = this@toRealmFromDto.vehicleEnvironments?.toStatusEnumListFromStrings()?.toRealmList() ?: RealmList()
        comment = this@toRealmFromDto.comment
    }
}

fun WelmerelAnswerModel.toRealmFromDomain(): CaseInspection {
    return CaseInspection().apply {
        caseId = this@toRealmFromDomain.caseId
        // The domain fields are used without null checks, so every answer is written as an Answer
        // entity and every list as a RealmList.
        windowsClosed = this@toRealmFromDomain.windowsClosed.toStatusEntity()
        vehicleHasKey = this@toRealmFromDomain.vehicleHasKey.toStatusEntity()
        vehicleWading = this@toRealmFromDomain.vehicleWading.toStatusEntity()
        engineCompartments =  this@toRealmFromDomain.engineCompartments.toRealmList()
        chassisConditions = this@toRealmFromDomain.chassisConditions.toRealmList()
        vehicleEquipmentWheels = this@toRealmFromDomain.vehicleEquipmentWheels.toRealmList()
        vehicleEnvironments = this@toRealmFromDomain.vehicleEnvironments.toRealmList()
        comment = this@toRealmFromDomain.comment
    }
}

fun CaseInspection.toDomain(): WelmerelAnswerModel {
    return WelmerelAnswerModel(
        caseId = this.caseId,
        windowsClosed = this.windowsClosed?.answerOption ?: AnswerOption.NONE,
        vehicleHasKey = this.vehicleHasKey?.answerOption ?: AnswerOption.NONE,
        vehicleWading = this.vehicleWading?.answerOption ?: AnswerOption.NONE,
        engineCompartments = this.engineCompartments.toStatusEnumList(),
        chassisConditions = this.chassisConditions.toStatusEnumList(),
        vehicleEquipmentWheels = this.vehicleEquipmentWheels.toStatusEnumList(),
        vehicleEnvironments = this.vehicleEnvironments.toStatusEnumList(),
        comment = this.comment ?: ""
    )
}
