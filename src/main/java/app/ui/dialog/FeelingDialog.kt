/*
 * Shows a centred, cancelable weather dialog. onCreate inflates the layout and then calls
 * bindViews, which finds the views and fills the title, icon, info and subtitle from the
 * constructor arguments. bindViews then fills the condition and temperature range from whichever
 * forecast list is non-null. If both lists are given, forecastList is applied last and its values
 * overwrite the others.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvivik.weather.StatusEntry
import com.data.model.weather.DailyForecast
import com.data.model.weather.DailyForecastResponse
import com.ys.clear.yjwjgl.R

/**
 * weather and its resource must be non-null when the dialog is created, or bindViews throws.
 */
class FeelingDialog(
    activity: Activity,
    private val subtitle: String?,
    private val weather: StatusEntry?,
    private val dailyForecasts: List<DailyForecastResponse.DailyForecastsBean>?,
    private val forecastList: List<DailyForecast>?
) :
    Dialog(activity, R.style.rcsStyle) {

    private var titleText : TextView?=null
    private var conditionText : TextView?=null
    private var tempText : TextView?=null
    private var iconView : ImageView?=null
    private var subtitleView : TextView?=null
    private var infoText : TextView?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_wea)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bindViews()
    }

    /**
     * Only valid after onCreate; before bindViews runs, conditionText is null and the !! throws.
     */
    fun setConditionText(text: String?) {
        conditionText!!.text = text
    }

    fun setTempText(text: String?) {
        tempText!!.text = text
    }

    private fun bindViews() {
        titleText = findViewById(R.id.tv_title)
        conditionText = findViewById(R.id.tv_condition)
        tempText = findViewById(R.id.tv_temp)
        iconView = findViewById(R.id.iv_icon)
        subtitleView = findViewById(R.id.tv_subtitle)
        infoText = findViewById(R.id.tv_info)
        findViewById<View>(R.id.iv_close).setOnClickListener(DismissClickListener())

        titleText!!.text = String.format(weather?.name + "：" + weather?.status)
        iconView!!.setImageResource(weather?.resource!!)
        infoText!!.text = weather.infro
        subtitleView!!.text = subtitle

        // Only the first entry is read, so an empty list throws. For example, a minimum of 50°F
        // and a maximum of 77°F show as "10～25°". toInt truncates toward zero, so 33°F shows as 0.
        if(dailyForecasts != null){
            setConditionText(dailyForecasts[0].day!!.iconPhrase!!)
            // Forecast temperatures arrive in Fahrenheit and are shown in Celsius
            setTempText(((dailyForecasts[0].temperature!!.minimum!!.value - 32) / 1.8).toInt().toString()
                    + "～" + ((dailyForecasts[0].temperature!!.maximum!!.value - 32) / 1.8).toInt().toString() + "°")
        }

        if(forecastList != null){
            // Reads the second entry, so the list needs at least two items. Night temperature is
            // shown as the low and day temperature as the high.
            setConditionText(forecastList[1].conditionDay!!)
            setTempText(forecastList[1].tempNight + "～" + forecastList[1].tempDay!! + "°")
        }

    }

    /**
     * Inner so it can call the dialog's dismiss; the id check means only the close icon dismisses.
     */
    private inner class DismissClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.id == R.id.iv_close) {
                dismiss()
            }
        }
    }
}
