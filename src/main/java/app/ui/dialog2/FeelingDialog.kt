/*
 * Shows a card dialog with a four-column grid of twelve mood options, each a drawable with a text
 * label, reusing the weather dialog's layout under a new title. initView builds the grid from
 * feelList and wires each cell tap to the Action given through setOnListener. A tap passes the
 * matching OptionItem to that Action and then closes the dialog. With no Action set, a tap only
 * closes it.
 */
package app.ui.dialog2

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.torvidex.xcvf.TextImageAdapter
import com.ys.clear.yjwjgl.R

class FeelingDialog(activity: Activity) : BaseCardDialog(activity) {
    /**
     * Only setOnListener can assign this. While it is null, item taps are ignored apart from
     * dismissing.
     */
    var listener: Action? = null
        private set
    override fun getLayoutId(): Int {
        return R.layout.dialog_weather
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * The order here sets both the grid order and the position-to-item mapping used on tap. The
     * drawables are not in numeric order, so position 1 is bg_feel_5.
     */
    private val feelList = arrayListOf(
        OptionItem(R.drawable.bg_feel_1, "开心"),
        OptionItem(R.drawable.bg_feel_5, "调皮"),
        OptionItem(R.drawable.bg_feel_6, "得意"),
        OptionItem(R.drawable.bg_feel_7, "幸福"),
        OptionItem(R.drawable.bg_feel_8, "恐惧"),
        OptionItem(R.drawable.bg_feel_9, "伤心"),
        OptionItem(R.drawable.bg_feel_10, "焦虑"),
        OptionItem(R.drawable.bg_feel_11, "生气"),
        OptionItem(R.drawable.bg_feel_12, "思考"),
        OptionItem(R.drawable.bg_feel_2, "失望"),
        OptionItem(R.drawable.bg_feel_3, "恶心"),
        OptionItem(R.drawable.bg_feel_4, "平静")
    )
    private var adapter: TextImageAdapter? = null

    override fun initView() {
        // The layout is the weather one, so its title view is given the mood heading here.
        findViewById<TextView>(R.id.tv_weather).text = "添加心情"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // Four columns put these twelve entries in three full rows.
        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        adapter = TextImageAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        // The tap handler indexes feelList by position, so the adapter must be filled from this
        // same list in this order.
        adapter?.setNewInstance(feelList)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The listener is called before dismiss. For example, position 4 delivers the
                // bg_feel_8 item.
                listener?.onSelect(feelList[position])
                dismiss()
            }
        })
    }

    /**
     * Both hooks return null because all setup happens in initView.
     */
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
        fun onSelect(choice: OptionItem)
    }
}
