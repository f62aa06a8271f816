/*
 * Backs the inspection screen: it saves answers locally, uploads answers, loads saved answers
 * through the repository, and collects damage image paths for a case. Network calls run on the io
 * scheduler, are observed on the main thread and toggle the inherited loadingLiveData. Their
 * results reach the UI only through the three LiveData fields. Every subscription goes into one
 * CompositeDisposable, which onCleared disposes before closing both stores.
 */
package com.lanvoria.hexalite.presentation.screens.welmerel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.welmerel.request.WelmerelBdAnswerRequest
import app.data.source.RealmAnswerStore
import app.model.WelmerelAnswerModel
import app.repository.AuthorizationRepository
import app.livedata.util.SingleLiveEvent
import app.monitor.mapping.toDomain
import app.monitor.mapping.toRealmFromDomain
import com.peldetra.hexalitepa.cases.store.CaseRepository
import com.peldetra.hexalitepa.util.AppPreferences
import com.lanvoria.hexalite.presentation.commons.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WelmerelInspectionViewModel : BaseViewModel() {

    val imageDamageDetailsLiveData by lazy { MutableLiveData<List<String>>() }
    val answersLiveData by lazy { MutableLiveData<WelmerelAnswerModel>() }
    val answerToServerLiveData by lazy { SingleLiveEvent<Boolean>() }
    private val dataStore by lazy { CaseRepository() }
    private val welmerelAnswerDao by lazy { RealmAnswerStore() }
    private val welmerelAnswerUseCase by lazy { AuthorizationRepository() }
    /**
     * Holds every Rx subscription so that onCleared can cancel any request still running.
     */
    private val disposables = CompositeDisposable()


    /**
     * Runs on the calling thread, maps the answers to the Realm form and reports nothing back.
     */
    fun saveAnswers(answers: WelmerelAnswerModel) {
        welmerelAnswerDao.saveCase(answers.toRealmFromDomain())
    }

    /**
     * Posts true on success and false on any error, dropping the throwable; doFinally also clears
     * the loading flag on error or disposal.
     */
    fun uploadAnswers(context: Context, answers: WelmerelAnswerModel) {
        val authKey = AppPreferences.getLoginDisplayName(context)
        val answerRequest = answers.buildUploadRequest()

        disposables.add(welmerelAnswerUseCase
            .submitAnswer(
                authorizationKey = authKey,
                request = answerRequest
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveData.postValue(true) }
            .doFinally { loadingLiveData.postValue(false) }
            .subscribe(
                { answerToServerLiveData.postValue(true) },
                { throwable -> answerToServerLiveData.postValue(false) }
            ))
    }

    // Flattens the selected options of the answers into the upload request.
    private fun WelmerelAnswerModel.buildUploadRequest(): WelmerelBdAnswerRequest {
        // List fields use mapNotNull, so options whose value is null are left out: three chassis
        // entries with one null value send two. Single fields pass their value as it is.
        return WelmerelBdAnswerRequest(
            caseId,
            windowsClosed.value,
            vehicleHasKey.value,
            vehicleWading.value,
            engineCompartments.mapNotNull { it.value },
            chassisConditions.mapNotNull { it.value },
            vehicleEquipmentWheels.mapNotNull { it.value },
            vehicleEnvironments.mapNotNull { it.value },
            comment
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        dataStore.close()
        welmerelAnswerDao.close()
    }

    /**
     * Unlike uploadAnswers, the loading flag is cleared only in doOnSuccess and doOnError, so
     * disposal mid-request leaves it set. A failure posts null, the same as a missing saved
     * answer.
     */
    fun loadDamageDetails(context: Context, caseId: Int, isOemCase: Boolean) {
        val authKey = AppPreferences.getLoginDisplayName(context)
        disposables.add(welmerelAnswerUseCase.getAnswers(
            authorizationKey = authKey,
            authorizationId = caseId,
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
            ))
    }


    /**
     * Runs synchronously and sets value directly, so it must be called on the main thread. OEM
     * cases keep only category 13 and others keep 13 and 18. The stable ascending sort turns
     * records 18, 13 into all paths of 13 first.
     */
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
        imageDamageDetailsLiveData.value = imagePath
    }
}
