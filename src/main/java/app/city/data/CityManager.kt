/*
 * Keeps the user's saved city list as one Gson JSON string in MMKV under "city_manager", and
 * answers lookups against a province, city and area tree. Each change reads a fresh list through
 * cityManagerList, edits that copy and writes it back with saveCities, so no list is held in
 * memory between calls. The located city always gets cityId 1 and index 0, while added cities take
 * ids from the "city_id" counter starting at 2, and the list stops growing at ten entries. The
 * province tree comes from CityDataSource's cache, or else from a bundled JSON asset that is then
 * cached.
 */
package app.city.data

import android.text.TextUtils
import android.util.Log
import app.cache.data.CityDataSource
import com.dfcx.xcvf.App
import com.core.weather.AddressManagerBean
import com.obvivik.weather.RegionInfo as LocationInfo
import com.obvivik.weather.UserInfo as ProvinceInfo
import com.obvivik.weather.UserInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.InputStreamReader

object CityManager {
    /**
     * When show is true, every entry's isCurrentShow is cleared before matching, so only entries
     * whose cityId equals the argument's end up shown. When show is false, only the matched entry
     * takes the argument's flag. Any exception is swallowed and nothing is saved.
     */
    fun setCurrentCity(adressManagerBean: AddressManagerBean, show: Boolean) {
        try {
            val cityManagerList = this.cityManagerList
            val it = cityManagerList.iterator()
            while (it.hasNext()) {
                val next = it.next()
                if (show) next.isCurrentShow = false
                if (next.cityId == adressManagerBean.cityId) {
                    next.isCurrentShow = if (show) true else adressManagerBean.isCurrentShow
                    next.iconId = adressManagerBean.iconId
                    next.weatherRange = adressManagerBean.weatherRange
                    next.type = adressManagerBean.type
                    next.weatherStatus = adressManagerBean.weatherStatus
                    next.airQuality = adressManagerBean.airQuality
                    next.tem = adressManagerBean.tem
                }
            }
            // saveCities skips an empty list, so calling this with no saved cities leaves storage
            // untouched.
            saveCities(cityManagerList)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the cities of the first province whose code matches and whose city list is
     * non-empty. A matching province with an empty list is passed over and the search goes on.
     * Returns an empty list when nothing matches or the tree can't be loaded.
     */
    fun getCityListByCode(code: String): List<UserInfo> {
        val list = ArrayList<UserInfo>()
        val provinceBeanList = provinceBeans
        if (provinceBeanList != null && !provinceBeanList.isEmpty()) {
            for (province in provinceBeanList) {
                if (TextUtils.equals(code, province.code) && province.cityList != null) {
                    val cityList = province.cityList!!
                    if (cityList.size > 0) {
                        val cityBeanList = province.cityList!!
                        for (city in cityBeanList) {
                            list.add(city)
                        }
                        break
                    }
                }
            }
        }
        return list
    }

    /**
     * Clears isDefault on every entry and sets it on those whose cityId matches, so an unknown id
     * leaves no default at all. Returns true once saved, and false only if an exception is thrown.
     */
    fun setDefaultCity(adressManagerBean: AddressManagerBean): Boolean {
        return try {
            val cityManagerList = this.cityManagerList
            cityManagerList.forEach {
                it.isDefault = false
                if (it.cityId == adressManagerBean.cityId) {
                    it.isDefault = true
                }
            }
            saveCities(cityManagerList)
            val location =
                cityManagerList.firstOrNull { it.isLocation }
            val defaultCity =
                cityManagerList.firstOrNull { it.isDefault }
            val set = LinkedHashSet<String>()
            if (location != null && !TextUtils.isEmpty(location.city)) {
                set.add(location.city!!)
            }
            if (defaultCity != null && !TextUtils.isEmpty(defaultCity.city) && !TextUtils.equals(
                    defaultCity.city,
                    location?.city ?: ""
                )
            ) {
                set.add(defaultCity.city!!)
                true
            } else {
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads storage on each access and returns the first entry flagged isLocation, or null.
     */
    val locationCity: AddressManagerBean?
        get() {
            val cityManagerList = cityManagerList
            if (cityManagerList.size > 0) {
                for (bean in cityManagerList) {
                    if (bean.isLocation) {
                        return bean
                    }
                }
            }
            return null
        }
    /**
     * Builds a new bean for every city in the tree, with its province name and pinyin, then sorts
     * them with CityComparator. The whole tree is walked on each access, and a city without a name
     * throws at the pinyin step.
     */
    val allCities: List<AddressManagerBean>
        get() {
            val list = ArrayList<AddressManagerBean>()
            val allProvinceBeans = provinceBeans
            if (allProvinceBeans != null && !allProvinceBeans.isEmpty()) {
                for (province in allProvinceBeans) {
                    val name = province.name
                    if (province.cityList != null) {
                        val cityList = province.cityList!!
                        if (cityList.size > 0) {
                            for (city in province.cityList!!) {
                                val bean =
                                    AddressManagerBean(city.name, city.code)
                                bean.province = name
                                bean.pinyin = PinyinUtils.toPinyin(city.name!!)
                                list.add(bean)
                            }
                        }
                    }
                }
            }
            list.sortWith(CityComparator())
            return list
        }

    fun addCity(cityEntity: AddressManagerBean): Boolean {
        val cityManagerList = cityManagerList
        // At most ten cities are kept
        if (cityManagerList.size == 10) {
            return false
        }
        // Id 1 belongs to the location entry, added cities start at 2
        var cityId = MmkvUtils.getInt("city_id")
        // A stored value below 1 makes the first id 2, and otherwise the id is one more than the
        // stored value, so 5 gives 6. The counter only grows, so ids of removed cities are never
        // handed out again.
        if (cityId < 1) {
            cityId = 2
        } else {
            cityId++
        }
        cityEntity.cityId = cityId
        MmkvUtils.put("city_id", cityId)
        // The first city added while no entry is default becomes the default.
        if (cityManagerList.firstOrNull { it.isDefault } ==
            null
        ) {
            cityEntity.isDefault = true
        }
        // The address is province, city and district joined with no separator, with null parts
        // taken as empty. For example, province "P", city null and district "D" give "PD".
        cityEntity.address = if (cityEntity.province != null) cityEntity.province else ""
        cityEntity.address =
            cityEntity.address + (if (cityEntity.city != null) cityEntity.city else "")
        cityEntity.address =
            cityEntity.address + if (cityEntity.district != null) cityEntity.district else ""
        // Appended at the end, so the location entry keeps index 0.
        cityManagerList.add(cityEntity)
        saveCities(cityManagerList)
        val location = cityManagerList.firstOrNull { it.isLocation }
        val defaultCity = cityManagerList.firstOrNull { it.isDefault }
        val set = LinkedHashSet<String>()
        if (location != null && !TextUtils.isEmpty(location.city)) {
            set.add(location.city!!)
        }
        if (defaultCity != null && TextUtils.isEmpty(defaultCity.city) && !TextUtils.equals(
                defaultCity.city,
                if (location != null && location.city != null) location.city else ""
            )
        ) {
            set.add(defaultCity.city!!)
        }
        return true
    }

    /**
     * Each access parses a new list from storage, so edits only persist once passed to saveCities.
     * A missing or empty string yields a new empty ArrayList, and malformed JSON makes Gson throw.
     */
    val cityManagerList: MutableList<AddressManagerBean>
        get() {
            val cityStr = MmkvUtils.getString("city_manager")
            return if (TextUtils.isEmpty(cityStr)) {
                ArrayList()
            } else Gson().fromJson<MutableList<AddressManagerBean>>(
                cityStr,
                object : TypeToken<MutableList<AddressManagerBean>>() {}.type
            )
        }

    /**
     * Scans every city in the tree, and the last match wins. Returns "" when nothing matches, and
     * throws if the matched city's name is null.
     */
    fun getCityName(code: String?): String {
        var name = ""
        val allProvinceBeans = provinceBeans
        if (allProvinceBeans != null && allProvinceBeans.size > 0) {
            for (province in allProvinceBeans) {
                if (province.cityList != null) {
                    val cityList = province.cityList!!
                    if (cityList.size > 0) {
                        for (city in province.cityList!!) {
                            if (TextUtils.equals(code, city.code)) {
                                name = city.name!!
                            }
                        }
                    }
                }
            }
        }
        return name
    }

    /**
     * Does the same search as locationCity, but on a list the caller already holds, so addLocation
     * avoids a second read from storage.
     */
    fun getLocationFrom(list: List<AddressManagerBean>): AddressManagerBean? {
        if (list.size > 0) {
            for (bean in list) {
                if (bean.isLocation) {
                    return bean
                }
            }
        }
        return null
    }

    /**
     * The loop keeps the last entry whose cityId matches, so only that one is removed. Returns
     * true even when nothing matched, and false only on an exception.
     */
    fun removeCity(adressManagerBean: AddressManagerBean): Boolean {
        return try {
            val cityManagerList = cityManagerList
            var address: AddressManagerBean? = null
            for (currentAddress in cityManagerList) {
                if (currentAddress.cityId == adressManagerBean.cityId) address = currentAddress
            }
            if (address != null) {
                cityManagerList.remove(address)
            }
            if (cityManagerList.size > 0) {
                saveCities(cityManagerList)
            } else {
                // saveCities ignores empty lists, so the key is cleared directly here. Without
                // this, the last removed city would come back on the next read.
                MmkvUtils.put("city_manager", "")
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Matches on bean.code, and the last match wins. Returns "" when nothing matches, and throws
     * if the matched entry has no address.
     */
    fun getAddressByCode(code: String?): String {
        var address = ""
        val cityManagerList = cityManagerList
        if (cityManagerList.size > 0) {
            for (bean in cityManagerList) {
                if (TextUtils.equals(code, bean.code)) {
                    address = bean.address!!
                }
            }
        }
        return address
    }

    /**
     * Copies the top level of the tree into a new list, which is empty when the tree can't be
     * loaded.
     */
    fun getProvinces(): List<UserInfo> {
        val list = ArrayList<UserInfo>()
        val allProvinceBeans = provinceBeans
        if (allProvinceBeans != null && !allProvinceBeans.isEmpty()) {
            for (province in allProvinceBeans) {
                list.add(province)
            }
        }
        return list
    }

    // Returns 2 if the location is unchanged, 0 if the list is full, 1 once it is saved
    fun addLocation(proCityInfo: LocationInfo): Int {
        val list = cityManagerList
        val locationFrom = getLocationFrom(list)
        // The new location inherits the old location's default flag, so replacing a default
        // location keeps it the default.
        var makeDefault = locationFrom?.isDefault ?: false
        val newCity = if (proCityInfo.city != null) proCityInfo.city else ""
        val oldCity = if (locationFrom != null && locationFrom.city != null) locationFrom.city else ""
        // Both city and district are compared with null taken as "". For example, an old location
        // "A"/"X" and a new one "A"/null differ, so the entry is replaced.
        if (TextUtils.equals(newCity, oldCity)) {
            val newDistrict =
                if (proCityInfo.district != null) proCityInfo.district else ""
            val oldDistrict =
                if (locationFrom != null && locationFrom.district != null) locationFrom.district else ""
            if (TextUtils.equals(newDistrict, oldDistrict)) {
                return 2
            }
        }
        // If no entry is default, which includes an empty list, the location becomes the default.
        if (list.isEmpty() || list.none {
                it.isDefault
            }) {
            makeDefault = true
        }
        // A null city or code throws here, before the size check.
        val bean = AddressManagerBean(proCityInfo.city!!, proCityInfo.code!!)
        bean.province = if (proCityInfo.province != null) proCityInfo.province else ""
        bean.district = if (proCityInfo.district != null) proCityInfo.district else ""
        bean.isLocation = true
        // This is checked before the old location is removed, so a full list that already holds a
        // location still returns 0 and is left unchanged.
        if (list.size == 10) {
            return 0
        }
        if (locationFrom != null) {
            list.remove(locationFrom)
        }
        bean.cityId = 1
        bean.isDefault = makeDefault
        // Unlike addCity, the address here is just province plus city, with no district.
        bean.address =
            (if (bean.province != null) bean.province else "") + bean.city
        // Inserted at index 0 with the fixed id 1, which keeps it first in the stored list.
        list.add(0, bean)
        saveCities(list)
        val defaultCity = list.firstOrNull{ it.isDefault }
        if (!TextUtils.isEmpty(bean.city)) {
            Log.i("CityUtils", "" + bean.city)
            if (defaultCity != null && !TextUtils.isEmpty(defaultCity.city)) {
                defaultCity.city
            }
        }
        return 1
    }

    /**
     * Matches the query as a substring of area names and city names. An area match gives a bean
     * with its city's name, the area's code and the district, added before the city's own match.
     * So a city whose name and whose area names both contain the query shows up more than once,
     * and an empty query matches everything.
     */
    fun searchCities(name: String): List<AddressManagerBean> {
        val list = ArrayList<AddressManagerBean>()
        val allProvinceBeans = provinceBeans
        if (allProvinceBeans != null && allProvinceBeans.size > 0) {
            for (province in allProvinceBeans) {
                if (province.cityList != null) {
                    val cityList = province.cityList!!
                    if (cityList.size > 0) {
                        for (city in province.cityList!!) {
                            if (city.areaList != null) {
                                val areaList = city.areaList!!
                                if (areaList.size > 0) {
                                    for (area in city.areaList!!) {
                                        if (area.name!!.contains(name)) {
                                            val bean =
                                                AddressManagerBean(city.name!!, area.code!!)
                                            bean.district = area.name!!
                                            bean.province = province.name
                                            list.add(bean)
                                        }
                                    }
                                }
                            }
                            if (city.name!!.contains(name)) {
                                val bean =
                                    AddressManagerBean(city.name!!, city.code!!)
                                bean.province = province.name
                                list.add(bean)
                            }
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * Searches each province for the first city whose code matches, and skips to the next province
     * via continue@outer when none does. On a match it returns that city's areas and stops, and
     * throws if the city has no area list.
     */
    fun getAreaListByCode(code: String): List<UserInfo> {
        val list = ArrayList<UserInfo>()
        val provinceBeanList = provinceBeans
        if (provinceBeanList != null && !provinceBeanList.isEmpty()) {
            outer@ for (province in provinceBeanList) {
                if (province.cityList != null) {
                    val cityList = province.cityList!!
                    if (cityList.size > 0) {
                        val city =
                            province.cityList!!.firstOrNull {
                                TextUtils.equals(code, it.code)
                            }
                                ?: continue@outer
                        for (area in city.areaList!!) {
                            list.add(area)
                        }
                        break@outer
                    }
                }
            }
        }
        return list
    }

    /**
     * Lines are joined with their line breaks dropped, which suits a single JSON document. Any
     * failure, including a null path, is printed, and whatever was read so far is returned,
     * possibly "".
     */
    fun readAssetFile(path: String?): String {
        val sb = StringBuilder()
        try {
            val open = App.instance.assets.open(path!!)
            val bufferedReader = BufferedReader(InputStreamReader(open))
            while (true) {
                val readLine = bufferedReader.readLine() ?: break
                sb.append(readLine)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * Builds a new list of nine fixed name and code pairs on each call.
     */
    fun getDefaultCities(): List<AddressManagerBean> {
        val list = ArrayList<AddressManagerBean>()
        list.add(AddressManagerBean("北京市", "110000"))
        list.add(AddressManagerBean("上海市", "310000"))
        list.add(AddressManagerBean("广州市", "440100"))
        list.add(AddressManagerBean("深圳市", "440300"))
        list.add(AddressManagerBean("天津市", "120000"))
        list.add(AddressManagerBean("杭州市", "330100"))
        list.add(AddressManagerBean("成都市", "510100"))
        list.add(AddressManagerBean("南京市", "320100"))
        list.add(AddressManagerBean("武汉市", "420100"))
        return list
    }

    /**
     * The cache is tried first, and an empty cached list counts as missing.
     */
    val provinceBeans: List<ProvinceInfo>?
        get() {
            var list: List<ProvinceInfo>? =
                CityDataSource.getInstance().cachedProvinces
            // Falls back to the bundled asset and caches it
            if (list == null || list.isEmpty()) {
                // Reset so that a failed parse returns null rather than the empty cached list.
                // Callers all check for null.
                list = null
                try {
                    list = Gson().fromJson(
                        readAssetFile("pca_202008_ft_v1.json"),
                        object : TypeToken<List<ProvinceInfo>>() {}.type
                    )
                    // Caches the parsed tree so later reads skip the asset.
                    CityDataSource.getInstance().saveProvinces(list)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            return list
        }

    /**
     * An empty list is never written, so clearing storage has to go through the direct put in
     * removeCity.
     */
    fun saveCities(list: List<AddressManagerBean>) {
        if (list.isNotEmpty())
            MmkvUtils.put("city_manager", Gson().toJson(list))
    }
}
