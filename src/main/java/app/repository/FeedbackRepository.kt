/*
 * Forwards a feedback request to the injected Action and hands back its Result unchanged, whether
 * it is a success or a failure.
 */
package app.repository

import app.weather.update.Action
import com.data.model.FeedbackRequest
import com.obvivik.weather.xcds.Result

class FeedbackRepository constructor(
    private val feedbackZLRemoteDataSource: Action
) {
    suspend fun feedback(
        request: FeedbackRequest
    ): Result<String> {
        val result = feedbackZLRemoteDataSource.feedback(request)

        if (result is Result.Success) {

        }

        return result
    }
}
