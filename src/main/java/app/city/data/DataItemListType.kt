/*
 * Captures MutableList<out DataItem> as a Gson TypeToken, so deserialized lists keep their element
 * type.
 */
package app.city.data

import com.obvivik.weather.DataItem
import com.google.gson.reflect.TypeToken

class DataItemListType : TypeToken<MutableList<out DataItem>>() {}
