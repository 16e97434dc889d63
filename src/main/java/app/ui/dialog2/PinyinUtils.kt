package app.ui.dialog2

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvidex.xcvf.DayInfoAdapter
import com.ys.clear.yjwjgl.R

/** The diary's weather picker: a grid of weathers in the layout FeelingDialog also uses, under its own title */
class PinyinUtils(activity: Activity) : BaseCardDialog(activity) {
    var listener: OnItemClickListener? = null

    private val weatherList = arrayListOf(
        OptionItem(R.mipmap.weather_sunny, "晴天"),
        OptionItem(R.mipmap.weather_cloudy, "多云"),
        OptionItem(R.mipmap.weather_overcast, "阴天"),
        OptionItem(R.mipmap.weather_rain, "下雨"),
        OptionItem(R.mipmap.weather_snow, "下雪")
    )

    override fun getLayoutId(): Int = R.layout.dialog_weather

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        val list = findViewById<RecyclerView>(R.id.rcv_weather)
        list.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        list.adapter = DayInfoAdapter().apply {
            setNewInstance(weatherList)
            setOnItemClickListener { _, _, position ->
                listener?.onBeanSaved(weatherList[position])
                dismiss()
            }
        }
    }

    interface OnItemClickListener {
        fun onBeanSaved(bean: OptionItem)
    }
}
