/*
 * Stores an answer as its enum name in a String for Realm. Reading answerOption maps any unknown
 * name back to NONE instead of throwing.
 */
package app.data.model

import io.realm.RealmObject

open class Answer : RealmObject() {

    var answerType: String = AnswerOption.NONE.toString()

    val answerOption: AnswerOption
        get() = try {
            AnswerOption.valueOf(answerType)
        } catch (e: Exception) {
            AnswerOption.NONE
        }
}
