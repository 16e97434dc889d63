/*
 * Shows five junk categories with sizes drawn at random, lets the user tick single categories or
 * toggle all of them, and keeps a running selected byte count in step with the ticks. initViews
 * wires the header toggle, the back and commit controls, and creates the grid adapter.
 * initListeners then fills the adapter and draws the size texts, so the adapter must exist before
 * it runs. The category size fields, totalSize and selectedSize are shared by the select-all
 * handler, the per-item check listener and updateSizeText.
 */
package com.lanretec.oksd.battery2

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvivik.weather.FileItem as CleanItem
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.CitySelectAdapter
import com.ui.widget.CoolTextView
import com.ys.clear.yjwjgl.R
import app.util2.click
import app.util2.loadGGNative
import app.util2.loadInter
import app.media.data.FileSizeUtils
import app.ui.dialog.CleanConfirmDialog
import org.jetbrains.anko.startActivity

class ClearRubbishActivity : BaseActivity() {
    private var loadingDialog: CleanConfirmDialog? = null
    /**
     * Sum of the ticked categories' sizes. Each item toggle raises or lowers it by that category's
     * size, and the select-all toggle resets it to 0 or totalSize.
     */
    var selectedSize: Long = 0
    /**
     * Sum of all five category sizes, set by calculateSizes.
     */
    var totalSize: Long = 0
    /**
     * Splits a formatted size into number and unit by the first of K, M, G or T it contains. For
     * example, a string such as "12.5MB" contains M, splits into "12.5" and "B", and shows "12.5"
     * with unit MB.
     */
    @SuppressLint("SetTextI18n")
    fun updateSizeText(){
        val ivRubbishSelect = findViewById<ImageView>(R.id.iv_clear_rubbish_select)
        val sizeString :String
        // With the select-all toggle on, totalSize is shown instead of selectedSize.
        if (ivRubbishSelect.isSelected){
            sizeString = FileSizeUtils.formatSize(totalSize.toLong())
        }else{
            sizeString = FileSizeUtils.formatSize(selectedSize.toLong())
        }
        val sizeArray :Array<String>
        val KString = "K"
        val MString = "M"
        val GString = "G"
        val TString = "T"
        val BString = "B"
        val KBString = "KB"
        val MBString = "MB"
        val GBString = "GB"
        val TBString = "TB"
        var sizeUnit = BString

        if (sizeString.contains(KString)){
            sizeArray = sizeString.split(KString).toTypedArray()
            sizeUnit = KBString
        }else if (sizeString.contains(MString)){
            sizeArray = sizeString.split(MString).toTypedArray()
            sizeUnit = MBString
        }else if (sizeString.contains(GString)){
            sizeArray = sizeString.split(GString).toTypedArray()
            sizeUnit = GBString
        }else if (sizeString.contains(TString)){
            sizeArray = sizeString.split(TString).toTypedArray()
            sizeUnit = TBString
        }else{
            // A string containing none of those letters is shown as 0 B, whatever its byte count.
            sizeArray = sizeString.split(BString).toTypedArray()
            sizeArray[0] = "0"
        }
        val tvRubbishSize = findViewById<CoolTextView>(R.id.tv_clear_rubbish_size)
        // This top text always shows the full total, whatever is selected.
        tvRubbishSize.text = FileSizeUtils.formatSize(totalSize.toLong())
        val tvRubbishSize1 = findViewById<CoolTextView>(R.id.tv_clear_rubbish_size1)
        tvRubbishSize1.text = sizeArray[0]
        val tvRubbishUnit1 = findViewById<TextView>(R.id.tv_clear_rubbish_sizeunit1)
        tvRubbishUnit1.text = sizeUnit
        val tvRubbishSize2 = findViewById<CoolTextView>(R.id.tv_clear_rubbish_size2)
        tvRubbishSize2.text = "已选择" + sizeArray[0] + sizeUnit

    }
    /**
     * Back does not close the screen directly; it goes through the same confirm dialog as the back
     * icon.
     */
    override fun onBackPressed() {
        showExitDialog()
    }
    var cacheSize: Long = 0
    var adSize: Long = 0
    var uninstallSize: Long = 0
    var installSize: Long = 0
    var otherSize: Long = 0
    override fun getLayoutId() = R.layout.activity_clear_rubbish


    var adapter: CitySelectAdapter? = null

    override fun initViews(bundle: Bundle?) {
        val llRubbishDisplay = findViewById<LinearLayout>(R.id.ll_clear_rubbish_top)
        loadGGNative(llRubbishDisplay)
        loadInter()
        val select = findViewById<ImageView>(R.id.iv_clear_rubbish_select)
        // Starts in the all-selected state, matching calculateSizes, whose items default to
        // checked.
        select.isSelected = true
        val ivRubbishBack = findViewById<ImageView>(R.id.iv_clear_rubbish_back)
        ivRubbishBack.click { showExitDialog() }
        val ivRubbishSelect = findViewById<ImageView>(R.id.iv_clear_rubbish_select)
        // Toggling all sets selectedSize to 0 or to totalSize and rebuilds the items with the new
        // checked state. It reuses the existing category sizes rather than drawing new ones.
        ivRubbishSelect.click {
            val ivRubbishSelect = findViewById<ImageView>(R.id.iv_clear_rubbish_select)
            if (ivRubbishSelect.isSelected) {
                selectedSize = 0
                val ivRubbishSelect = findViewById<ImageView>(R.id.iv_clear_rubbish_select)
                ivRubbishSelect.isSelected = false
            } else {
                selectedSize = totalSize
                val ivRubbishSelect = findViewById<ImageView>(R.id.iv_clear_rubbish_select)
                ivRubbishSelect.isSelected = true
            }
            adapter!!.setList(buildItems( findViewById<ImageView>(R.id.iv_clear_rubbish_select).isSelected))
            updateSizeText()
        }
        
        val tvRubbishCommit = findViewById<TextView>(R.id.tv_clean_commit)
        // Passes the selected size on as a formatted string under the key cleanSize, then closes
        // this screen so back does not return to it.
        tvRubbishCommit.click {
            startActivity<ClearRubbishCleaningActivity>(
                "cleanSize" to FileSizeUtils.formatSize(selectedSize),
            )
            finish()
        }
        initRecyclerView()
    }

    fun showExitDialog() {
        // One dialog instance is kept and reused. Its listener is set again on every call, and its
        // onClick closes the activity.
        if (loadingDialog == null) loadingDialog = CleanConfirmDialog(this)
        loadingDialog!!.setListener(object : CleanConfirmDialog.Listener {
            override fun onClick() {
                finish()
            }
        })
        // Showing is skipped once the activity is finishing.
        if (isFinishing.not()) loadingDialog!!.show()
    }

    // Sizes are simulated with random values
    fun calculateSizes(checked: Boolean = true): List<CleanItem> {
        val list = mutableListOf<CleanItem>()
        list.clear()
        // Cache size lies between 100 MiB (104857600 bytes) and just under 105 MiB, and each other
        // category between 10 MiB and just under 15 MiB. The total therefore falls between 140 MiB
        // and 165 MiB.
        cacheSize = (100 * 1024 * 1024 + Math.random() * 5 * 1024 * 1024).toLong()
        adSize = (10 * 1024 * 1024 + Math.random() * 5 * 1024 * 1024).toLong()
        uninstallSize = (10 * 1024 * 1024 + Math.random() * 5 * 1024 * 1024).toLong()
        installSize = (10 * 1024 * 1024 + Math.random() * 5 * 1024 * 1024).toLong()
        otherSize = (10 * 1024 * 1024 + Math.random() * 5 * 1024 * 1024).toLong()
        totalSize = 0
        // selectedSize and totalSize both end up as the sum, so after each call everything counts
        // as selected.
        selectedSize = cacheSize + adSize + uninstallSize + installSize + otherSize

        totalSize = selectedSize
        return buildItems(checked)
    }

    /**
     * These names are matched literally by the check listener in initRecyclerView, so a change
     * here must be mirrored there.
     */
    private fun buildItems(checked: Boolean): MutableList<CleanItem> {
        val list = mutableListOf<CleanItem>()
        list.clear()
        list.add(CleanItem(R.mipmap.junk_cache, "缓存垃圾", "", cacheSize, checked))
        list.add(CleanItem(R.mipmap.junk_ad, "广告垃圾", "", adSize, checked))
        list.add(CleanItem(R.mipmap.junk_residue, "卸载残留", "", uninstallSize, checked))
        list.add(CleanItem(R.mipmap.junk_apk, "安装包", "", installSize, checked))
        list.add(CleanItem(R.mipmap.junk_other, "其他垃圾", "", otherSize, checked))

        return list
    }

    override fun initListeners() {
        // adapter is created in initRecyclerView; if that has not run yet, the !! throws.
        adapter!!.setList(calculateSizes())
        updateSizeText()
    }

    private fun initRecyclerView() {
        adapter = CitySelectAdapter()
        findViewById<RecyclerView>(R.id.rc_clear_rubbish).adapter = adapter
        // Three columns, so the five items take two rows.
        findViewById<RecyclerView>(R.id.rc_clear_rubbish).layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)

        adapter!!.setOnCheckListener { item ->
            val currentChecked = item.checked
            // The item is flipped in place before the size is adjusted, so the branches below read
            // its new state.
            item.checked = !currentChecked
            // An item whose name matches none of the branches flips its tick without changing
            // selectedSize.
            when (item.name) {
                "缓存垃圾" -> if (item.checked) selectedSize = selectedSize + cacheSize else selectedSize =
                    selectedSize - cacheSize

                "广告垃圾" -> if (item.checked) selectedSize = selectedSize + adSize else selectedSize =
                    selectedSize - adSize

                "卸载残留" -> if (item.checked) selectedSize = selectedSize + uninstallSize else selectedSize =
                    selectedSize - uninstallSize

                "安装包" -> if (item.checked) selectedSize = selectedSize + installSize else selectedSize =
                    selectedSize - installSize

                "其他垃圾" -> if (item.checked) selectedSize = selectedSize + otherSize else selectedSize =
                    selectedSize - otherSize
            }
            adapter!!.notifyDataSetChanged()
            val ivRubbishSelect = findViewById<ImageView>(R.id.iv_clear_rubbish_select)
            // The header toggle turns on only when every item is ticked; for example, unticking
            // one of the five turns it off.
            ivRubbishSelect.isSelected = adapter!!.data.all { it.checked }
            updateSizeText()
        }
    }
}
