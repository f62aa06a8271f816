/*
 * Declares saving a CaseInspection, which returns a nullable result, plus close.
 */
package app.data.api

import app.data.model.CaseInspection

interface CaseRepository {

    fun saveCase(caseInspection: CaseInspection): CaseInspection?


    fun close()
}
