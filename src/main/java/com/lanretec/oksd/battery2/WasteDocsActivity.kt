/*
 * Lists documents of one type, chosen by the file_type intent extra, and lets the user select and
 * delete them. initViews sets the titles and click bindings, then calls loadDocuments. That method
 * fetches the list from MediaRepository on an IO thread. Back on the main thread, it hides the
 * scanning view and builds the list in initRecyclerView. Item taps toggle entries in
 * selectedDocuments, which deleteSelected consumes, and updateSelectCount keeps the counter text
 * and clear button in step with that list.
 */
package com.lanretec.oksd.battery2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.loadGGNative
import app.util2.loadInter
import com.lanretec.oksd.zsdw.WasteDocsDeleteClick
import app.city.data.ToastUtils
import app.city.data.ClickHelper
import app.media.data.DocumentFile as FileItem
import app.media.data.MediaRepository
import app.ui.dialog.ConfirmDialog
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.FileListAdapter
import com.ys.clear.yjwjgl.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WasteDocsActivity : BaseActivity() {
    internal var docAdapter: FileListAdapter? = null
    private var disposable: Disposable? = null
    /**
     * Replaced as a whole by the background load and read by initRecyclerView once loading has
     * finished.
     */
    internal var documents: MutableList<FileItem> = mutableListOf()
    /**
     * Items the user ticked, capped at 10 by the click handler and passed to the adapter through
     * setSelectedItems.
     */
    internal var selectedDocuments: MutableList<FileItem> = mutableListOf()
    /**
     * Null only if the activity has no intent, in which case loadDocuments queries with 0.
     */
    internal var fileType: Int? = null

    override fun onBackPressed() {
        // Disposing stops the pending document load when the user leaves the screen.
        if (disposable != null) {
            disposable!!.dispose()
        }
        super.onBackPressed()
    }

    private fun loadDocuments() {
        // 开启子线程
        disposable = Flowable.create(
            FlowableOnSubscribe { emitter: FlowableEmitter<Int> ->
                documents = MediaRepository.getInstance(this)
                    .listDocuments(fileType ?: 0)
                emitter.onComplete()
            },
            BackpressureStrategy.ERROR
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                val tvAnim = findCachedView(R.id.rl_scaning) as RelativeLayout
                tvAnim.visibility = View.GONE

                val llContent = findCachedView(R.id.ll_content) as LinearLayout
                llContent.visibility =View.VISIBLE

                initRecyclerView()
            }
            .subscribe()
    }

    internal fun initRecyclerView() {
        // 初始化适配器
        docAdapter = FileListAdapter(this).apply {
            (findCachedView(R.id.recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(this@WasteDocsActivity)

            (findCachedView(R.id.recycler_view) as RecyclerView).adapter = this
            // With no documents, the adapter shows this empty layout instead of rows.
            setEmptyView(R.layout.layout_photo_empty)
            setList(documents)
            setOnItemClickListener { adapter, view, position ->
                val album = adapter.data[position] as FileItem // 获取position对应的数据
                // A tap on an unselected row is refused once 10 are selected, but a tap on a
                // selected row still deselects it; e.g. with 10 selected, tapping one of them
                // drops the count to 9.
                if (selectedDocuments.size >= 10 && !selectedDocuments.contains(album)) {
                    ToastUtils.showShort("\u4e00\u6b21\u6700\u591a\u5220\u966410\u4e2a\u6587\u4ef6")
                } else {
                    // 更新数据源
                    if (selectedDocuments.contains(album)) {
                        selectedDocuments.remove(album)
                    } else {
                        selectedDocuments.add(album)
                    }
                    // 更新适配器
                    docAdapter?.setSelectedItems(selectedDocuments)
                    updateSelectCount()
                }
            }
        }

        // Sets the counter and disables the clear button for the new, empty selection.
        updateSelectCount()
    }

    /**
     * 删除文件
     */
    internal fun deleteSelected() {
        if (selectedDocuments.isEmpty()) return

        // 遍历每个selectedItem
        for (item in selectedDocuments) {
            // 删除文件并从adapter数据中移除
            val isDeleteSuccess = MediaRepository.getInstance(this).deleteFile(item)
            // Failed deletions stay in the list but are still dropped from the selection below.
            if (isDeleteSuccess) {
                docAdapter?.data?.remove(item)
            }
        }
        selectedDocuments.clear()
        docAdapter?.setSelectedItems(selectedDocuments)
        updateSelectCount()
        // The dialog opens after the loop no matter how many deletions succeeded.
        ConfirmDialog(this).show()
    }

    override fun getLayoutId(): Int = R.layout.activity_waste_docs

    override fun initViews(savedInstanceState: Bundle?) {
        val rlBanner = findCachedView(R.id.rl_waste) as RelativeLayout
        loadGGNative(rlBanner)
        loadInter()

        val intent = intent
        // A missing extra defaults to 1, the DOC listing.
        this.fileType = intent?.getIntExtra("file_type", 1)

        // Codes 1 to 6 pick the DOC, XLS, PPT, PDF, TXT and ZIP titles; any other value keeps the
        // titles from the layout.
        if (fileType == 1) {
            val titleView = findCachedView(R.id.tv_title) as TextView
            titleView.text = "DOC"
            val titleDocuView = findCachedView(R.id.tv_docu_title) as TextView
            titleDocuView.text = "\u6240\u6709DOC"
        } else if (fileType == 2) {
            val titleView = findCachedView(R.id.tv_title) as TextView
            titleView.text = "XLS"
            val titleDocuView = findCachedView(R.id.tv_docu_title) as TextView
            titleDocuView.text = "\u6240\u6709XLS"
        } else if (fileType == 3) {
            val titleView = findCachedView(R.id.tv_title) as TextView
            titleView.text = "PPT"
            val titleDocuView = findCachedView(R.id.tv_docu_title) as TextView
            titleDocuView.text = "\u6240\u6709PPT"
        } else if (fileType == 4) {
            val titleView = findCachedView(R.id.tv_title) as TextView
            titleView.text = "PDF"
            val titleDocuView = findCachedView(R.id.tv_docu_title) as TextView
            titleDocuView.text = "\u6240\u6709PDF"
        } else if (fileType == 5) {
            val titleView = findCachedView(R.id.tv_title) as TextView
            titleView.text = "TXT"
            val titleDocuView = findCachedView(R.id.tv_docu_title) as TextView
            titleDocuView.text = "\u6240\u6709TXT"
        } else if (fileType == 6) {
            val titleView = findCachedView(R.id.tv_title) as TextView
            titleView.text = "ZIP"
            val titleDocuView = findCachedView(R.id.tv_docu_title) as TextView
            titleDocuView.text = "\u6240\u6709ZIP"
        }

        val ivBack = findCachedView(R.id.iv_back) as ImageView
        ClickHelper.bindClick(ivBack, object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }

        })

        val tvClear = findCachedView(R.id.tv_clear) as TextView
        ClickHelper.bindClick(tvClear, WasteDocsDeleteClick(this))
        // Started last, so the titles and the back and clear bindings are in place before the list
        // arrives.
        loadDocuments()
    }

    internal fun updateSelectCount() {
        val selectedCount = selectedDocuments.size
        // Zero selected disables the clear button; any positive count, e.g. 3, is placed between
        // the two text pieces and enables the button.
        if (selectedCount <= 0) {
            val tvSelectCount = findCachedView(R.id.tv_select_count) as TextView
            tvSelectCount.text = "\u5df2\u9009\u62e90\u4e2a"

            val tvClear = findCachedView(R.id.tv_clear) as TextView
            tvClear.setEnabled(false)
        } else {
            val tvSelectCount = findCachedView(R.id.tv_select_count) as TextView
            tvSelectCount.text = "\u5df2\u9009\u62e9" + selectedCount + "\u4e2a"

            val tvClear = findCachedView(R.id.tv_clear) as TextView
            tvClear.setEnabled(true)
        }
    }

    override fun initListeners() {
    }
    private var viewCache: MutableMap<Int, View?>? = null
    /**
     * Looks a view up once and keeps it by id; a null result is stored, but because it is null the
     * next call runs findViewById again.
     */
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById<View>(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
