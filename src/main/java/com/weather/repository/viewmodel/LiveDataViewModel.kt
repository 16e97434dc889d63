package com.weather.repository.viewmodel

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.Executor

/**
 * As a ViewModel, this outlives configuration changes of its owning screen.
 */
class LiveDataViewModel: ViewModel() {

    init {
        // This executor is shared process-wide, so this class does not own it.
        val output: Executor = AsyncTask.THREAD_POOL_EXECUTOR

        // The live data instances are created but not kept
        MutableLiveData<Any>()

        MutableLiveData<String>()

        MutableLiveData<Any>()
    }
}
