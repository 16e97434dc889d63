/*
 * Holds one day's forecast: weekday and date text, day and night weather text, temperatures and
 * icons, wind, air level and a type code. Parcelling goes through the nested Creator, which is
 * published as the static CREATOR field that Android looks up by name.
 */
package com.obvivik.weather

import android.os.Parcel
import android.os.Parcelable

class DayWeather : Parcelable {
    var weekDay: String? = null
    var time: String? = null
    var weatherText1: String? = null
    var weatherText2: String? = null
    var tempDay: Int = 0
    var tempNight: Int = 0
    var windDirection: String? = null
    var windLevel: String? = null
    var iconDay: Int = 0
    var iconNight: Int = 0
    var airLevel: String? = null
    var type: Int = 0

    override fun toString(): String {
        return "SPWOQ(weekDay=$weekDay, time=$time, weatherText1=$weatherText1, weatherText2=$weatherText2, tempDay=$tempDay, tempNight=$tempNight, windDirection=$windDirection, windLevel=$windLevel, iconDay=$iconDay, iconNight=$iconNight, airLevel=$airLevel, type=$type)"
    }

    override fun describeContents(): Int {
        return 0
    }

    // Only a presence marker is written; no properties are parcelled.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<DayWeather> {
        override fun createFromParcel(parcel: Parcel): DayWeather? {
            // A marker of 0 yields null. Any other value builds a fresh instance whose properties
            // stay at null or 0, because nothing else is read.
            return if (parcel.readInt() == 0) null else DayWeather()
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<DayWeather?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DayWeather> = Creator()
    }
}
