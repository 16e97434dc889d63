/*
 * Captures MutableList<out TextItem> as a Gson TypeToken, so deserialized lists keep their element
 * type.
 */
package app.city.data

import com.obvivik.weather.TextItem
import com.google.gson.reflect.TypeToken

class TextItemListType : TypeToken<MutableList<out TextItem>>() {}
