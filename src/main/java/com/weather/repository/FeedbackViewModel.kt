/*
 * Runs the feedback request on the IO dispatcher inside a UI-scoped coroutine, then publishes the
 * returned string to feedback only on success.
 */
package com.weather.repository

import androidx.lifecycle.MutableLiveData
import app.repository.FeedbackRepository
import com.data.model.FeedbackRequest
import com.obvivik.weather.xcds.Result
import com.weather.repository.base.ScopedLaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val service: FeedbackRepository) : ScopedLaunchViewModel() {
    val feedback = MutableLiveData<String>()

    fun getFeedback(beanQl: FeedbackRequest): Job {
        return launchUI {
            val result = withContext(Dispatchers.IO) {
                service.feedback(beanQl)
            }
            // Results other than Success leave feedback unchanged and signal nothing.
            if (result is Result.Success) {
                feedback.value = result.data
            }
        }
    }
}
