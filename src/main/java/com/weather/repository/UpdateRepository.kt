/*
 * Fetches update configuration off the main thread and publishes a successful result through
 * LiveData; any other result only shows a short toast.
 */
package com.weather.repository

import androidx.lifecycle.MutableLiveData
import app.city.data.ToastUtils
import com.obvivik.weather.ConfigItem
import com.obvivik.weather.ConfigRequest
import com.obvivik.weather.xcds.Result
import com.weather.repository.base.ScopedLaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateRepository(
        private val api: app.repository.UpdateRepository
) : ScopedLaunchViewModel() {

    /**
     * Only set on success, through the value setter, which LiveData requires to run on the main
     * thread.
     */
    val mainUpdate = MutableLiveData<ConfigItem>()

    fun getMainUpdate(body: ConfigRequest) = launchUI {
        val result = withContext(Dispatchers.IO) { api.getUpdate(body) }
        if (result is Result.Success) {
            mainUpdate.value = result.data
        } else {
            // Every non-Success result, errors included, shows this message and leaves mainUpdate
            // unchanged.
            ToastUtils.showShort("您已是最新版本")
        }
    }
}
