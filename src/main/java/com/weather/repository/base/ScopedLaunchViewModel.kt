/*
 * Base view model whose helper runs suspending work in viewModelScope, so each launched coroutine
 * is cancelled when the view model is cleared.
 */
package com.weather.repository.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class ScopedLaunchViewModel: ViewModel(), LifecycleObserver {
    /**
     * The returned Job lets a caller cancel or await one launch on its own.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            block()
        }
    }
}
