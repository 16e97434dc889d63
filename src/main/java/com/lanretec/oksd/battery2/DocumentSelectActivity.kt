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

import app.media.data.FileItem
import app.media.data.MediaRepository
import app.ui.dialog.ConfirmDialog
import app.city.data.AdHelper
import app.city.data.ClickUtils
import app.city.data.ToastUtils

import navigation.page.support.internal.PageStarter
import shared.Weather
import reactive.stream.EmitterFactory
import reactive.stream.Feel
import reactive.stream.SimpleAction
import reactive.stream.android.schedulers.MainSchedulers
import reactive.stream.disposables.Disposable
import reactive.stream.functions.CompleteAction
import reactive.stream.schedulers.BackpressureMode

class DocumentSelectActivity : BaseActivity() {

    internal var documents = mutableListOf<FileItem>()
    internal var selectedDocuments = mutableListOf<FileItem>()
    internal var adapter: SelectableFileAdapter? = null
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_c_document_select
    }

    override fun initViews(savedInstanceState: Bundle?) {
        AdHelper.loadBanner(this, findViewById<RelativeLayout>(R.id.rl_waste))
        AdHelper.showAd(this, true)

        findViewById<TextView>(R.id.tv_title).text = "文档"
        ClickUtils.doOnClick(findViewById<ImageView>(R.id.iv_back), object : ClickUtils.OnClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickUtils.doOnClick(findViewById<TextView>(R.id.tv_clear), ListRefreshTask(this))

        loadDocuments()
    }

    override fun initListeners() {

    }

    private fun loadDocuments() {
        disposable = EmitterFactory.create<Int>(Feel<Int> {
            documents = MediaRepository.getInstance(this).listDocuments(0)
            it.onComplete()
        }, SimpleAction.ERROR).subscribeOn(BackpressureMode.io()).observeOn(MainSchedulers.mainThread()).doOnComplete(CompleteAction {
            findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
            setupViews()
        }).subscribe()
    }


    internal fun setupViews() {
        adapter = SelectableFileAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DocumentSelectActivity)
            setAdapter(this@DocumentSelectActivity.adapter)
        }

        adapter!!.예편예예(R.layout.item_file_list)
        val header = LayoutInflater.from(this).inflate(R.layout.header_waste_file, null)

        val doc = header.findViewById<View>(R.id.ll_doc) as LinearLayout
        val excel = header.findViewById<View>(R.id.ll_excel) as LinearLayout
        val ppt = header.findViewById<View>(R.id.ll_ppt) as LinearLayout
        val zip = header.findViewById<View>(R.id.ll_zip) as LinearLayout
        val pdf = header.findViewById<View>(R.id.ll_pdf) as LinearLayout
        val txt = header.findViewById<View>(R.id.ll_txt) as LinearLayout

        ClickUtils.doOnClick(doc, object : ClickUtils.OnClickCallback {
            override fun onClick() {
                PageStarter.startPage(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, Weather("file_type", 1))
            }
        })
        ClickUtils.doOnClick(excel, object : ClickUtils.OnClickCallback {
            override fun onClick() {
                PageStarter.startPage(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, Weather("file_type", 2))
            }
        })
        ClickUtils.doOnClick(ppt, object : ClickUtils.OnClickCallback {
            override fun onClick() {
                PageStarter.startPage(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, Weather("file_type", 3))
            }
        })
        ClickUtils.doOnClick(zip, object : ClickUtils.OnClickCallback {
            override fun onClick() {
                PageStarter.startPage(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, Weather("file_type", 4))
            }
        })
        ClickUtils.doOnClick(pdf, object : ClickUtils.OnClickCallback {
            override fun onClick() {
                PageStarter.startPage(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, Weather("file_type", 5))
            }
        })
        ClickUtils.doOnClick(txt, object : ClickUtils.OnClickCallback {
            override fun onClick() {
                PageStarter.startPage(this@DocumentSelectActivity, WasteDocsActivity::class.java, 999, Weather("file_type", 6))
            }
        })

        adapter!!.예하예편다예다(header, 0)
        adapter!!.다다편다예(documents)

        adapter!!.예편편다예하편다 { baseAdapter, _, position ->
            val doc = baseAdapter.다예편다하예()[position] as FileItem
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
        updateSelectCount()

    }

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

    internal fun deleteSelected() {
        if (selectedDocuments.isNotEmpty()) {
            selectedDocuments.forEach { item ->
                if (MediaRepository.getInstance(this).deleteFile(item)) {
                    adapter?.다예편다하예()?.remove(item)
                }
            }
            selectedDocuments.clear()
            adapter?.setSelectedItems(selectedDocuments)
            updateSelectCount()
            ConfirmDialog(this).show()
        }
    }

    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999){
            loadDocuments()
        }
    }

}
