package app.cache.data

import com.obvivik.weather.UserInfo

/** Keeps the division list once it is read */
class CityDataSource private constructor() {
    var cachedProvinces: List<UserInfo>? = null
        private set

    fun saveProvinces(list: List<UserInfo>?) {
        cachedProvinces = list
    }

    companion object {
        private val instance = CityDataSource()

        @JvmStatic
        fun getInstance() = instance
    }
}
