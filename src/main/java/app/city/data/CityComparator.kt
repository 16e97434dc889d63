package app.city.data

import com.core.weather.AddressManagerBean

/** Orders cities by their pinyin, for the alphabetical city list */
class CityComparator : Comparator<AddressManagerBean> {
    override fun compare(a: AddressManagerBean, b: AddressManagerBean): Int = (a.pinyin ?: "").compareTo(b.pinyin ?: "")
}
