/*
 * Loads the device's document list off the main thread and shows it in a selectable list with a
 * header of category shortcuts, letting the user pick up to ten entries to delete. loadDocuments
 * fills the documents field on an io thread, then on the main thread hides the scanning panel and
 * calls setupViews, which builds a fresh adapter over that list. Item taps toggle entries in
 * selectedDocuments, push the selection to the adapter and refresh the count label and the
 * tv_clear button. Each category shortcut opens WasteDocsActivity with request code 999, and
 * returning from it reloads and rebuilds everything.
 */
package com.lanretec.oksd.battery2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.SelectableFileAdapter
import com.ys.clear.yjwjgl.R

import app.media.data.DocumentFile as FileItem
import app.media.data.MediaRepository
import app.ui.dialog.ConfirmDialog
import app.city.data.ClickHelper
import app.util2.loadGGNative
import app.util2.loadInter
import app.city.data.ToastUtils

import org.jetbrains.anko.internals.AnkoInternals
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

class DocumentSelectActivity : BaseActivity() {

    /**
     * Replaced by each load and handed to the adapter through setNewInstance.
     */
    internal var documents = mutableListOf<FileItem>()
    /**
     * Shared with the adapter through setSelectedItems, capped at ten by the item click handler,
     * emptied by deleteSelected and kept across reloads.
     */
    internal var selectedDocuments = mutableListOf<FileItem>()
    internal var adapter: SelectableFileAdapter? = null
    /**
     * Disposed on back press, which stops a pending load from rebuilding views after leaving.
     */
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_c_document_select
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById<RelativeLayout>(R.id.rl_waste))
        loadInter()

        findViewById<TextView>(R.id.tv_title).text = "文档"
        ClickHelper.bindClick(findViewById<ImageView>(R.id.iv_back), object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_clear), ListRefreshTask(this))

        loadDocuments()
    }

    override fun initListeners() {

    }

    /**
     * The emitter carries no items and only signals completion, so the result reaches the UI
     * through the documents field. listDocuments(0) runs on an io thread, while the completion
     * action runs on the main thread, where views may be touched.
     */
    private fun loadDocuments() {
        disposable = Flowable.create<Int>(FlowableOnSubscribe<Int> {
            documents = MediaRepository.getInstance(this).listDocuments(0)
            it.onComplete()
        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(Action {
            findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
            setupViews()
        }).subscribe()
    }


    /**
     * Creates a new adapter, header and listeners on every call, so each reload replaces the
     * previous ones entirely.
     */
    internal fun setupViews() {
        adapter = SelectableFileAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DocumentSelectActivity)
            setAdapter(this@DocumentSelectActivity.adapter)
        }

        // Shown in place of rows when documents is empty.
        adapter!!.setEmptyView(R.layout.item_file_list)
        val header = LayoutInflater.from(this).inflate(R.layout.header_waste_file, null)

        val doc = header.findViewById<View>(R.id.ll_doc) as LinearLayout
        val excel = header.findViewById<View>(R.id.ll_excel) as LinearLayout
        val ppt = header.findViewById<View>(R.id.ll_ppt) as LinearLayout
        val zip = header.findViewById<View>(R.id.ll_zip) as LinearLayout
        val pdf = header.findViewById<View>(R.id.ll_pdf) as LinearLayout
        val txt = header.findViewById<View>(R.id.ll_txt) as LinearLayout

        // Every shortcut starts WasteDocsActivity for a result with request code 999, which
        // onActivityResult matches, plus a file_type extra that differs per shortcut.
        ClickHelper.bindClick(doc, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivityForResult(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, arrayOf("file_type" to 1))
            }
        })
        ClickHelper.bindClick(excel, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivityForResult(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, arrayOf("file_type" to 2))
            }
        })
        ClickHelper.bindClick(ppt, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivityForResult(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, arrayOf("file_type" to 3))
            }
        })
        ClickHelper.bindClick(zip, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivityForResult(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, arrayOf("file_type" to 6))
            }
        })
        ClickHelper.bindClick(pdf, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivityForResult(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, arrayOf("file_type" to 4))
            }
        })
        ClickHelper.bindClick(txt, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivityForResult(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, arrayOf("file_type" to 5))
            }
        })

        adapter!!.addHeaderView(header, 0)
        adapter!!.setNewInstance(documents)

        // Tapping toggles membership, but adding is refused once ten are selected. For example,
        // with ten selected, tapping an eleventh entry shows a toast and leaves the selection
        // unchanged, while tapping one of the ten removes it and leaves nine.
        adapter!!.setOnItemClickListener { baseAdapter, _, position ->
            val doc = baseAdapter.data[position] as FileItem
            if (selectedDocuments.size >= 10 && !selectedDocuments.contains(doc)) {
                ToastUtils.showShort("一次最多删除10个文件")
            } else {
                if (selectedDocuments.contains(doc)) {
                    selectedDocuments.remove(doc)
                } else {
                    selectedDocuments.add(doc)
                }
                adapter?.setSelectedItems(selectedDocuments)
                updateSelectCount()
            }
        }
        // Syncs the label and button with the selection, which may still hold entries from before
        // a reload.
        updateSelectCount()

    }

    /**
     * The label always shows the current count, and tv_clear is enabled only when at least one
     * entry is selected. For example, 3 selected gives "已选择3个" with the button enabled, and 0
     * disables it.
     */
    internal fun updateSelectCount() {
        val count = selectedDocuments.size
        if (count > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${count}个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
        }
    }

    /**
     * Only entries whose deleteFile returns true are dropped from the adapter data, so entries
     * that fail to delete stay listed but still leave the selection. The dialog appears whenever
     * the selection was non-empty, whatever the individual outcomes.
     */
    internal fun deleteSelected() {
        if (selectedDocuments.isNotEmpty()) {
            selectedDocuments.forEach { item ->
                if (MediaRepository.getInstance(this).deleteFile(item)) {
                    adapter?.data?.remove(item)
                }
            }
            selectedDocuments.clear()
            adapter?.setSelectedItems(selectedDocuments)
            updateSelectCount()
            ConfirmDialog(this).show()
        }
    }

    override fun onBackPressed() {
        // Ends the background load before the activity finishes.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for any result code, including a cancelled return.
        if (requestCode == 999){
            loadDocuments()
        }
    }

}
