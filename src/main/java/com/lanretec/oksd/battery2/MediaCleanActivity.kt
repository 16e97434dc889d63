/*
 * Shows a grid of media files picked by the file_type extra and lets the user check up to 10 of
 * them for deletion. initViews reads the extra, sets the title, binds the back and clear clicks,
 * then calls loadMedia. loadMedia fills items on an io thread and, on completion, swaps the
 * scanning view for the content and calls initRecyclerView. Grid taps toggle isChecked and refresh
 * the count label through updateSelectCount, and deleteItems removes only the files the repository
 * reports as deleted.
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
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.MediaAdapter
import com.ys.clear.yjwjgl.R
import app.city.data.ClickHelper
import app.city.data.ToastUtils
import app.media.data.MediaRepository as MediaFileManager
import app.util2.loadGGNative
import app.util2.loadInter
import app.media.data.MediaItem
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.ui.dialog.ConfirmDialog
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

class MediaCleanActivity : BaseActivity() {

    /**
     * Defaults to 1 when the extra is absent. In loadMedia, 1 loads videos then images, 2 loads
     * images and 3 loads videos. Any other value leaves the title unset and items empty, so the
     * grid shows its empty view.
     */
    internal var fileType: Int? = null
    /**
     * Holds the loadMedia subscription so onBackPressed can dispose it before the activity closes,
     * which stops doOnComplete from touching views after the user leaves.
     */
    private var disposable: Disposable? = null
    /**
     * Written on the io thread by loadMedia and passed to the adapter only in doOnComplete, after
     * every background write has finished.
     */
    internal var items: MutableList<MediaItem> = ArrayList()
    /**
     * Stays null until initRecyclerView runs, so callers use safe calls. With no adapter,
     * updateSelectCount takes its zero branch.
     */
    internal var adapter: MediaAdapter? = null
    /**
     * Created lazily on the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onBackPressed() {
        if (disposable != null) {
            disposable!!.dispose()
        }
        super.onBackPressed()
    }

    /**
     * Counts the checked items in the adapter data. For example, 3 checked items put 3 in the
     * label and enable the clear button. Zero checked items, or no adapter yet, show 0 and disable
     * it.
     */
    internal fun updateSelectCount() {
        val selectedCount = adapter?.data?.count { it.isChecked }
        if (selectedCount != null && selectedCount > 0) {
            (findCachedView(R.id.tv_select_count) as TextView).text = "已选择$selectedCount" + "张"
            (findCachedView(R.id.tv_clear) as TextView).isEnabled = true
            (findCachedView(R.id.tv_clear) as TextView).setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
        } else {
            (findCachedView(R.id.tv_select_count) as TextView).text = "已选择0张"
            (findCachedView(R.id.tv_clear) as TextView).isEnabled = false
            (findCachedView(R.id.tv_clear) as TextView).setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
        }
    }

    /**
     * A null or empty list does nothing and shows no dialog. An item leaves the adapter data only
     * when deleteItem returns true, so files that failed to delete stay visible. A single
     * notifyDataSetChanged after the loop refreshes the grid, and then the count is recomputed.
     */
    internal fun deleteItems(itemss: List<MediaItem>?) {
        if (itemss != null && itemss!!.isNotEmpty()) {
            for (item in itemss) {
                if (MediaFileManager.getInstance(this)!!.deleteItem(item)) {
                    adapter?.data?.remove(item)
                }
            }
            adapter?.notifyDataSetChanged()
            updateSelectCount()
            val dialog = ConfirmDialog(this)
            dialog.show()
        }
    }

    internal fun initRecyclerView() {
        adapter = MediaAdapter(this)
        // Four columns, scrolling vertically.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        (findCachedView(R.id.recycler_view) as RecyclerView).layoutManager = layoutManager
        (findCachedView(R.id.recycler_view) as RecyclerView).adapter = adapter
        // Shown whenever the list is empty, for example when fileType matched no case.
        adapter!!.setEmptyView(R.layout.layout_empty_file)
        adapter!!.setList(items)
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position indexes the same data list that is counted just below.
                val data = adapter.data as List<MediaItem>
                val item = data[position]
                val selectedCount = this@MediaCleanActivity.adapter?.data?.count { it.isChecked }
                // At most 10 files can be selected for one deletion
                if (selectedCount != null && selectedCount >= 10 && !item.isChecked) {
                    ToastUtils.showShort("一次最多删除10个文件")
                    return
                }
                item.isChecked = !item.isChecked
                adapter.notifyItemChanged(position)
                updateSelectCount()
            }
        })
        updateSelectCount()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_media_clean
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findCachedView(R.id.rl_waste) as RelativeLayout)
        loadInter()
        fileType = intent?.getIntExtra("file_type", 1)
        if (fileType != null && fileType == 1) {
            (findCachedView(R.id.tv_title) as TextView).text = "视频、图片专清"
        } else if (fileType != null && fileType == 2) {
            (findCachedView(R.id.tv_title) as TextView).text = "图片专清"
        } else if (fileType != null && fileType == 3) {
            (findCachedView(R.id.tv_title) as TextView).text = "短视频专清"
        }
        ClickHelper.bindClick(findCachedView(R.id.rl_waste) as RelativeLayout, object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickHelper.bindClick(findCachedView(R.id.tv_clear) as TextView, FilterAdapterDataRunner(this))
        // Runs last, after the title and click handlers are in place.
        loadMedia()
    }

    override fun initListeners() {

    }

    // Collects the media files off the main thread, then shows the list
    fun loadMedia() {
        disposable = Flowable.create(object : FlowableOnSubscribe<Int> {
            override fun subscribe(it: FlowableEmitter<Int>) {
                // The nesting reduces to 1, 2 or 3. Videos from the repository are rewrapped as
                // MediaItem with a fourth argument of 1, while images are added as returned.
                if (fileType == null || fileType!! != 1) {
                    if (fileType == null || fileType!! != 2) {
                        if (fileType != null && fileType == 3) {
                            items.addAll(MediaFileManager.getInstance(this@MediaCleanActivity)!!.listVideos()!!.map { MediaItem(it.name, it.path, it.size, 1) })
                        }
                    } else {
                        items.addAll(MediaFileManager.getInstance(this@MediaCleanActivity)!!.listImages()!!)
                    }
                } else {
                    items.addAll(MediaFileManager.getInstance(this@MediaCleanActivity)!!.listVideos()!!.map { MediaItem(it.name, it.path, it.size, 1) })
                    items.addAll(MediaFileManager.getInstance(this@MediaCleanActivity)!!.listImages()!!)
                }
                // No values are emitted, only completion, so all of the follow-up work sits in
                // doOnComplete.
                it.onComplete()
            }
        }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(object : Action {
                    // Runs on the main thread because of observeOn, so touching views here is
                    // allowed.
                    override fun run() {
                        (findCachedView(R.id.rl_scaning) as RelativeLayout).visibility = View.GONE
                        (findCachedView(R.id.ll_content) as LinearLayout).visibility = View.VISIBLE
                        initRecyclerView()
                    }
                }).subscribe()
    }

    // Looks a view up by id once and caches it
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null looks the same as a missing entry, so an id that findViewById cannot
        // resolve is searched again on every call.
        var v: View? = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }
}
