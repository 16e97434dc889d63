/*
 * Lists files from the media repository, lets the user check up to 10 of them, and deletes the
 * checked ones after a dialog. loadFiles runs the repository query on an IO thread. When it
 * completes, the scanning view is swapped for the content view and initRecyclerView builds the
 * adapter over fileList. Item clicks toggle isChecked, and updateSelectionCount shows the checked
 * count in the counter text and in the clear button's enabled state. The adapter's data list holds
 * the selection that clicks, deletion and the counter all read. It stays null until loading
 * completes, so a clear tap before then finds nothing checked.
 */
package com.lanretec.oksd.battery2

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.AppListAdapter
import com.ys.clear.yjwjgl.R

import app.media.data.DocumentFile as FileEntry
import app.media.data.MediaRepository as MediaFileManager
import app.util2.deleteFileDialog
import app.util2.loadGGNative
import app.util2.loadInter
import app.util2.proceed
import app.city.data.ClickHelper
import app.city.data.ToastUtils
import app.ui.dialog.ConfirmDialog

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import com.chad.library.adapter.base.listener.OnItemClickListener

class PlainFileActivity : BaseActivity() {

    /**
     * Holds the loading subscription so a back press can dispose it before leaving, which stops
     * the completion callback from touching this screen's views.
     */
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_plain_file
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById<RelativeLayout>(R.id.rl_waste))
        loadInter()
        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_clear), object : ClickHelper.Action {
            override fun onClick() {
                proceed {
                    // The selection is taken when the button is tapped, so the count shown by the
                    // dialog and the list later deleted come from the same snapshot.
                    val filter = adapter?.data?.filter { it.isChecked }
                    deleteFileDialog(filter?.size ?: 0) {
                        deleteSelectedFiles(filter)
                    }
                }
            }
        })

        loadFiles()
    }

    override fun initListeners() {}

    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    private var fileList: List<FileEntry> = java.util.ArrayList()
    private var adapter: AppListAdapter? = null

    private fun loadFiles() {
        // Emits no items and only signals completion after the blocking listFilesByType(1) call
        // has assigned fileList. The list is therefore written on the IO thread and read on the
        // main thread afterwards, which is why BackpressureStrategy.ERROR never applies.
        disposable = Flowable.create(object : FlowableOnSubscribe<Int> {
            override fun subscribe(it: FlowableEmitter<Int>) {
                fileList = MediaFileManager.getInstance(this@PlainFileActivity)
                    .listFilesByType(1)
                it.onComplete()
            }
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(object : Action {
                // observeOn moves this callback to the main thread, which the view changes need.
                override fun run() {
                    findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                    initRecyclerView()
                }
            }).subscribe()
    }

    private fun initRecyclerView() {
        adapter = AppListAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The empty layout is shown when fileList is empty.
        adapter!!.setEmptyView(R.layout.layout_empty_file)
        adapter!!.setList(fileList)

        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val entry = adapter.data[position] as FileEntry
                // The parameter named adapter shadows the field, so the field is qualified here.
                // The count covers every checked entry in the list.
                val checkedCount = this@PlainFileActivity.adapter?.data?.filter { it.isChecked }?.size ?: 0

                // With 10 entries checked, tapping an unchecked one only shows a toast. Tapping a
                // checked one still unchecks it, leaving 9.
                if (checkedCount >= 10 && !entry.isChecked) {
                    ToastUtils.showShort("一次最多删除10个文件")
                } else {
                    entry.isChecked = !entry.isChecked
                    adapter.notifyItemChanged(position)
                    updateSelectionCount()
                }
            }
        })

        updateSelectionCount()
    }

    private fun deleteSelectedFiles(filesToDelete: List<FileEntry>?) {
        if (filesToDelete.isNullOrEmpty()) return

        for (entry in filesToDelete) {
            // An entry leaves the adapter only when deleteFile reports success. Failed entries
            // stay listed and checked, so the count refreshed below still includes them.
            if (MediaFileManager.getInstance(this).deleteFile(entry)) {
                adapter?.run {
                    data?.remove(entry)
                }
            }
        }
        // A single full refresh after the loop replaces per-item notifications, since several
        // positions may have shifted.
        adapter?.notifyDataSetChanged()
        updateSelectionCount()

        // Shown after every non-empty deletion pass, however many of the deletions succeeded.
        val dialog = ConfirmDialog(this)
        dialog.show()
    }

    private fun updateSelectionCount() {
        // Before initRecyclerView the adapter is null, so the count is 0 and the clear button is
        // disabled. For example, 3 checked entries put 3 in the counter text and enable the
        // button.
        val selectedCount = adapter?.data?.filter { it.isChecked }?.size ?: 0
        if (selectedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${selectedCount}个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(com.baidu.ocr.sdk.R.color.colorAccent))
        }
    }
}
