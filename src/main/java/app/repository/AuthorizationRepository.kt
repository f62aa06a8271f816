/*
 * Loads and submits case answers for an authorization through the API endpoint and keeps fetched
 * cases in a local answer store. getAnswers prefers a stored case. It fetches, converts and saves
 * remotely only when asked to and nothing is stored. Each other method passes its arguments
 * straight to one endpoint call and returns that call's Single or Completable unchanged.
 */
package app.repository

import app.data.ServiceLocator
import app.data.api.ApiEndpoint
import app.data.model.CaseInspection
import app.data.source.RealmAnswerStore
import app.welmerel.request.WelmerelBdAnswerRequest
import app.welmerel.request.WelmerelBdSignatureRequest
import app.welmerel.request.WelmerelRdSignatureRequest
import app.welmerel.response.WelmerelStatusResponse
import app.monitor.mapping.toRealmFromDto
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class AuthorizationRepository(private val remoteDataSource: ApiEndpoint = ServiceLocator.apiEndpoint) {

    fun getAnswers(
        authorizationKey: String,
        authorizationId: Int,
        useRemote: Boolean
    ): Single<CaseInspection?> {
        // A new store is opened for each call; it is closed once the fetched case is saved, the
        // remote call fails, or the local lookup result is used.
        val localDataSource = RealmAnswerStore()
        // The local lookup runs when getAnswers is called, not when the returned Single is
        // subscribed.
        val caseDb = localDataSource.findAnswers(authorizationId)

        // A stored case wins even when useRemote is true. If useRemote is false and nothing is
        // stored, the callable returns null, which RxJava 2 delivers as an error instead of a
        // value.
        return if (useRemote && caseDb == null) {
            remoteDataSource.getAnswersBd(
                authorizationKey,
                authorizationId)
                .map { it.toRealmFromDto() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { localDataSource.close() }
                .flatMap {
                    // Because of observeOn above, the mapped case is saved and the store closed on
                    // the Android main thread.
                    val caseAnswer = localDataSource.saveCase(it)
                    localDataSource.close()
                    Single.fromCallable { caseAnswer }
                }

        } else {
            localDataSource.close()
            Single.fromCallable {
                caseDb
            }
        }
    }

    fun getPendingAnswers(
        authorizationKey: String,
        authorizationId: Int
    ): Single<WelmerelStatusResponse> {
        return remoteDataSource.getWelmerel(
            authorizationKey,
            authorizationId
        )
    }

    fun getAnswerStatus(
        authorizationKey: String,
        authorizationId: Int
    ): Completable {
        // Calls regenerateWelmerelPdf, which completes without returning data.
        return remoteDataSource.regenerateWelmerelPdf(
            authorizationKey,
            authorizationId
        )
    }

    fun submitAnswer(
        authorizationKey: String,
        request: WelmerelBdAnswerRequest
    ): Completable {
        return remoteDataSource.submitAnswersBd(
            authorizationKey,
            request
        )
    }

    /**
     * Names differ from the endpoints: submitAnswer sends answers through submitAnswersBd, while
     * submitAnswers sends a signature through submitSignature.
     */
    fun submitAnswers(
        authorizationKey: String,
        request: WelmerelBdSignatureRequest
    ): Completable {
        return remoteDataSource.submitSignature(
            authorizationKey,
            request
        )
    }

    fun submitWelmerel(
        authorizationKey: String,
        request: WelmerelRdSignatureRequest
    ): Completable {
        return remoteDataSource.submitWelmerelRd(
            authorizationKey,
            request
        )
    }
}
