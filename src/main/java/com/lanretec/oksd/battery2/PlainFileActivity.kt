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

import app.media.data.FileEntry
import app.media.data.MediaFileManager
import app.city.data.AdHelper
import app.city.data.ClickHelper
import app.city.data.ToastUtils
import app.tools.helper.DeleteHelper
import app.ui.dialog.ConfirmDialog

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud3b8ub2e4ud3b8ub2e4ub2e4ub2e4ub2e4ud558uc608.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud558ub2e4ud3b8ud558ud3b8_2

class PlainFileActivity : BaseActivity() {

    private var disposable: Disposable? = null

    override fun getLayoutId(): Int {
        return 2131427582
    }

    override fun initViews(savedInstanceState: Bundle?) {
        AdHelper.lock(this, findViewById<RelativeLayout>(R.id.rl_waste))
        AdHelper.setMode(this, true)
        ClickHelper.click(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickHelper.click(findViewById<TextView>(R.id.tv_clear), object : ClickHelper.OnClickListener {
            override fun onClick() {
                DeleteHelper.runAfterCheck(this@PlainFileActivity) {
                    val filter = adapter?.data?.filter { it.isChecked }
                    DeleteHelper.confirmDelete(this@PlainFileActivity, filter?.size ?: 0) {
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
        disposable = Flowable.create(object : FlowableOnSubscribe<Int> {
            override fun subscribe(it: FlowableEmitter<Int>) {
                fileList = MediaFileManager.getInstance(this@PlainFileActivity)
                    .listFilesByType(1)
                it.onComplete()
            }
        }, BackpressureStrategy.ERROR)
            .다예편다하예(Schedulers.예편예하다편())
            .예편다예편하다다(AndroidSchedulers.mainThread())
            .다편예다예편다다(object : Action {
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
        adapter!!.예편예예(2131427593)
        adapter!!.다다편다예(fileList)

        adapter!!.예편편다예하편다(object : ud558ub2e4ud3b8ud558ud3b8_2 {
            override fun 편다예다하다편하편(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val entry = adapter.data[position] as FileEntry
                val checkedCount = this@PlainFileActivity.adapter?.data?.filter { it.isChecked }?.size ?: 0

                if (checkedCount >= 10 && !entry.isChecked) {
                    ToastUtils.show("一次最多删除10个文件")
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
            if (MediaFileManager.getInstance(this).deleteFile(entry)) {
                adapter?.run {
                    data?.remove(entry)
                }
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelectionCount()

        val dialog = ConfirmDialog(this)
        dialog.show()
    }

    private fun updateSelectionCount() {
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
