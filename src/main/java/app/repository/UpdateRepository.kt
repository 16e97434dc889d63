/*
 * Asks the injected Action for the update status of a ConfigRequest and returns the resulting
 * Result<ConfigItem> to the caller without altering it.
 */
package app.repository

import app.weather.update.Action
import com.obvivik.weather.ConfigItem
import com.obvivik.weather.ConfigRequest
import com.obvivik.weather.xcds.Result

class UpdateRepository constructor(
    private val mainDatasource: Action
) {
    suspend fun getUpdate(
        request: ConfigRequest
    ): Result<ConfigItem> {
        val result = mainDatasource.getUpdateStatu(request)

        if (result is Result.Success) {

        }

        return result
    }
}
