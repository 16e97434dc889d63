package app.ui.dialog2

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.dialog.BaseCardDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.torvidex.xcvf.TextImageAdapter
import com.ys.clear.yjwjgl.R

class FeelingDialog(activity: Activity) : BaseCardDialog(activity) {
    var listener: Action? = null
        private set
    override fun getLayoutId(): Int {
        return R.layout.dialog_weather
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    private val feelList = arrayListOf(
        Feel(R.drawable.bg_feel_1, "开心"),
        Feel(R.drawable.bg_feel_5, "调皮"),
        Feel(R.drawable.bg_feel_6, "得意"),
        Feel(R.drawable.bg_feel_7, "幸福"),
        Feel(R.drawable.bg_feel_8, "恐惧"),
        Feel(R.drawable.bg_feel_9, "伤心"),
        Feel(R.drawable.bg_feel_10, "焦虑"),
        Feel(R.drawable.bg_feel_11, "生气"),
        Feel(R.drawable.bg_feel_12, "思考"),
        Feel(R.drawable.bg_feel_2, "失望"),
        Feel(R.drawable.bg_feel_3, "恶心"),
        Feel(R.drawable.bg_feel_4, "平静")
    )
    private var adapter: TextImageAdapter? = null

    override fun initView() {
        findViewById<TextView>(R.id.tv_weather).text = "添加心情"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        adapter = TextImageAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        adapter?.다다편다예(feelList)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                listener?.onSelect(feelList[position])
                dismiss()
            }
        })
    }

    override fun initData(): Void? {
        return null
    }

    override fun initEvent(): Void? {
        return null
    }

    fun setOnListener(listener: Action) {
        this.listener = listener
    }

    interface Action {
        fun onSelect(choice: Feel)
    }
}
