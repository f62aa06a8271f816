package com.lanvoria.hexalite.presentation.screens.welmerel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.welmerel.request.WelmerelBdAnswerRequest
import app.data.source.RealmAnswerStore
import app.model.WelmerelAnswerModel
import app.repository.AuthorizationRepository
import app.livedata.util.SingleLiveEvent
import app.common.core.util.mapping.toDomain
import app.common.core.util.mapping.toRealmFromDomain
import com.peldetra.hexalitepa.cases.data.store.CaseRepository
import com.peldetra.hexalitepa.util.AppPreferences
import com.lanvoria.hexalite.presentation.commons.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WelmerelInspectionViewModel : BaseViewModel() {

    val imageDamageDetailsLiveData by lazy { MutableLiveData<List<String>>() }
    val answersLiveData by lazy { MutableLiveData<WelmerelAnswerModel>() }
    val answerToServerLiveData by lazy { SingleLiveEvent<Boolean>() }
    private val dataStore by lazy { CaseRepository() }
    private val welmerelAnswerDao by lazy { RealmAnswerStore() }
    private val welmerelAnswerUseCase by lazy { AuthorizationRepository() }


    fun saveAnswers(answers: WelmerelAnswerModel) {
        welmerelAnswerDao.saveCase(answers.toRealmFromDomain())
    }

    fun uploadAnswers(context: Context, answers: WelmerelAnswerModel) {
        val authKey = AppPreferences.getLoginDisplayName(context)
        val answerRequest = answers.buildUploadRequest()

        welmerelAnswerUseCase
            .submitAnswer(
                username = authKey,
                welmerelBdAnswerRequest = answerRequest
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveData.postValue(true) }
            .doFinally { loadingLiveData.postValue(false) }
            .subscribe(
                { answerToServerLiveData.postValue(true) },
                { throwable -> answerToServerLiveData.postValue(false) }
            )
    }

    // Flattens the selected options of the answers into the upload request.
    private fun WelmerelAnswerModel.buildUploadRequest(): WelmerelBdAnswerRequest {
        // The arguments are positional, so their order must follow the request constructor.
        return WelmerelBdAnswerRequest(
            caseId,
            category.value,
            subCategory.value,
            cause.value,
            symptoms.map { it.value },
            checkedItems.map { it.value },
            damagedParts.map { it.value },
            actionsTaken.map { it.value },
            remark
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Both stores are closed here, so nothing in this ViewModel may use them after onCleared.
        dataStore.close()
        welmerelAnswerDao.close()
    }

    fun loadDamageDetails(context: Context, caseId: Int, isOemCase: Boolean) {
        val authKey = AppPreferences.getLoginDisplayName(context)
        welmerelAnswerUseCase.getAnswers(
            username = authKey,
            caseId = caseId,
            isOemCase
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveData.postValue(true) }
            .doOnError { loadingLiveData.postValue(false) }
            .doOnSuccess { loadingLiveData.postValue(false) }
            .subscribe(
                { savedAnswer ->
                    answersLiveData.postValue(savedAnswer?.toDomain())
                },
                { throwable ->
                    answersLiveData.postValue(null)
                }
            )
    }


    fun updateImageDamageDetails(caseId: Int, isOemCase: Boolean) {
        val categoryRecords = dataStore.findCases(caseId)
        val filteredRecords =
            // sort categories by id
            categoryRecords.filter { category ->
                if (isOemCase) category.categoryId == 13
                else category.categoryId == 13 || category.categoryId == 18
            }.sortedWith(Comparator { o1, o2 ->
                compareValues(
                    o1.categoryId,
                    o2.categoryId
                )
            })
        val imageRecords = filteredRecords.flatMap { it.imageModelList }
        val imagePath = imageRecords.map { it.imagePath }
        // This uses setValue rather than postValue, so the method must run on the main thread,
        // which also runs the findCases lookup above.
        imageDamageDetailsLiveData.value = imagePath
    }
}
