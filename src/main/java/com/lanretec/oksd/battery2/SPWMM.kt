/*
 * Shows the device's audio files in a four-column grid, lets the user check up to ten of them, and
 * deletes the checked ones. Loading runs on an io thread and hands its result over through the
 * musics field; the grid is only built once loading completes. Item taps toggle isChecked, and
 * updateSelectCount then refreshes the label and enables or disables the clear button. The clear
 * button runs JunkCleanClick, and deleteItems then removes the files and refreshes the grid.
 */
package com.lanretec.oksd.battery2

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.city.data.ClickHelper
import app.util2.loadGGNative
import app.util2.loadInter
import com.lanretec.oksd.zsdw.JunkCleanClick
import app.city.data.ToastUtils
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.AudioAdapter
import app.ui.dialog.ConfirmDialog
import app.media.data.MediaRepository as MediaFileManager
import app.media.data.AudioFile
import com.ys.clear.yjwjgl.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SPWMM : BaseActivity() {
    /**
     * Stays null until loading completes, so every use of it before then, such as
     * updateSelectCount, goes through a safe call and sees no selection.
     */
    internal var adapter: AudioAdapter? = null
    /**
     * Kept so that a back press can dispose the loading subscription.
     */
    private var disposable: Disposable? = null
    internal var musics: MutableList<AudioFile> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.spwnz

    override fun onBackPressed() {
        // Disposing before leaving stops the completion callback from running against this screen
        // after the user has left.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById<RelativeLayout>(R.id.rl_waste))
        loadInter()
        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_clear), JunkCleanClick(this))
        loadMusics()
    }

    private fun loadMusics() {
        // Nothing is ever emitted, so the backpressure strategy never comes into play. The list is
        // written to musics on the io thread and read in doOnComplete on the main thread.
        disposable = Flowable.create(object : FlowableOnSubscribe<Int> {
            override fun subscribe(e: FlowableEmitter<Int>) {
                musics = MediaFileManager.getInstance(this@SPWMM).listAudios()

                e.onComplete()
            }
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // The scanning view is hidden and the content shown only after the list exists, so
                // the grid is never built from a partial list.
                findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                initRecyclerView()
            }
            .subscribe()
    }

    internal fun initRecyclerView() {
        adapter = AudioAdapter()
        val linearLayoutManager =
            GridLayoutManager(this, 4)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        (findViewById(R.id.recycler_view) as RecyclerView).layoutManager = linearLayoutManager
        (findViewById(R.id.recycler_view) as RecyclerView).adapter = adapter
        adapter!!.setEmptyView(R.layout.spwnx)
        // The adapter gets musics itself, so removals in deleteItems change the same list.
        adapter!!.setList(musics)
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val music = adapter.data[position] as AudioFile
                val selected = this@SPWMM.adapter?.data?.filter { (it as AudioFile).isChecked }?.size
                // The cap only blocks checking an eleventh item. With 10 checked, tapping an
                // unchecked item shows the toast, while tapping a checked one unchecks it and
                // leaves 9.
                if (selected != null && selected >= 10 && !music.isChecked) {
                    ToastUtils.showShort("一次最多删除10个文件")
                } else {
                    music.isChecked = !music.isChecked
                    adapter.notifyItemChanged(position)
                    updateSelectCount()
                }
            }
        })
        // Runs once at setup so the label starts at 0 and the clear button starts disabled.
        updateSelectCount()
    }

    internal fun updateSelectCount() {
        val selectedCount = adapter?.data?.filter { (it as AudioFile).isChecked }?.size
        // A null adapter or a count of zero both take the else branch.
        if (selectedCount != null && selectedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${selectedCount}个"
            (findViewById<TextView>(R.id.tv_clear)).isEnabled = true
            (findViewById<TextView>(R.id.tv_clear)).setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            (findViewById<TextView>(R.id.tv_clear)).isEnabled = false
            (findViewById<TextView>(R.id.tv_clear)).setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
        }
    }

    internal fun deleteItems(selectData: List<AudioFile>?) {
        // For null or empty input the method returns early, so no dialog is shown.
        if (selectData == null || selectData.isEmpty()) return
        for (item in selectData) {
            // Only items the repository reports as deleted leave the grid. Failed items stay
            // visible and checked, so the count still includes them.
            if (MediaFileManager.getInstance(this@SPWMM).deleteAudio(item)) {
                adapter?.data?.remove(item)
            }
        }
        // One full refresh after the loop is needed because several positions may have shifted.
        adapter?.notifyDataSetChanged()
        updateSelectCount()
        ConfirmDialog(this).show()
    }

    override fun initListeners() {

    }

}
