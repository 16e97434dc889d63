/*
 * Shows a card dialog with a three-column grid of six background images. initView fills the grid
 * from imageList and forwards a tapped item's Priority2 to the Action set through setOnListener,
 * then closes the dialog. With no Action set, a tap only closes it.
 */
package app.ui.dialog2

import android.app.Activity
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.torvidex.xcvf.PriorityAdapter
import com.ys.clear.yjwjgl.R

class ImageDialog(activity: Activity) : BaseCardDialog(activity) {
    /**
     * This can be assigned only through setOnListener. A null value means taps just dismiss.
     */
    var listener: Action? = null
        private set
    override fun getLayoutId(): Int {
        return R.layout.dialog_switch_image
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * Grid positions map straight to this list's indices, so position 0 yields bg_image_1. Three
     * columns lay the six entries out as two rows.
     */
    private val imageList = arrayListOf(
        Priority2(R.drawable.bg_image_1),
        Priority2(R.drawable.bg_image_2),
        Priority2(R.drawable.bg_image_3),
        Priority2(R.drawable.bg_image_4),
        Priority2(R.drawable.bg_image_5),
        Priority2(R.drawable.bg_image_6)
    )
    private var adapter: PriorityAdapter? = null

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<RecyclerView>(R.id.rcv_image).layoutManager =
            GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        adapter = PriorityAdapter()
        findViewById<RecyclerView>(R.id.rcv_image).adapter = adapter
        // The tap handler reads imageList by position, so the adapter must be given this same list
        // in this order.
        adapter?.setNewInstance(imageList)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The listener gets the choice before the dialog closes. Position 5, for example,
                // delivers bg_image_6.
                listener?.onSelect(imageList[position])
                dismiss()
            }
        })
    }

    /**
     * Nothing to load or bind beyond initView, so both hooks return null.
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
        fun onSelect(choice: Priority2)
    }
}
