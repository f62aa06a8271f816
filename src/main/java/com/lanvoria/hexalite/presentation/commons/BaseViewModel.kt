package com.lanvoria.hexalite.presentation.commons

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Base of the Kotlin screens' view models: holds the loading state their screens observe.
 */
abstract class BaseViewModel : ViewModel() {

    /**
     * True while a request runs. Posted, so it may be set from any thread.
     */
    val loadingLiveData = MutableLiveData<Boolean>()

    fun showLoading() {
        loadingLiveData.postValue(true)
    }

    fun hideLoading() {
        loadingLiveData.postValue(false)
    }
}
