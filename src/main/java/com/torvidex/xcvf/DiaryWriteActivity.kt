/*
 * Screen for writing a new diary entry or viewing an existing one, driven by the diary and
 * callback that start stores in the companion object before launching it. initListeners branches
 * on the diary id: id 0 means a new entry that receives a fresh entry number, while any other id
 * loads the stored fields, shows the chosen weather, mood and image, and disables editing. The
 * picker and save click handlers are separate classes that receive this activity and work through
 * its internal selection fields and show methods. saveDiary copies the form into the shared diary,
 * passes it to the repository and reports "add" to the callback.
 */
package com.torvidex.xcvf

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.city.data.ClickHelper
import app.city.data.StringUtils
import app.ui.dialog2.Callback
import app.ui.dialog2.ConfirmDialog
import app.ui.dialog2.DiaryItem
import app.ui.dialog2.DiaryRepository
import app.ui.dialog2.OptionItem
import app.ui.dialog2.Priority2
import app.util2.getDiaryId
import app.util2.loadGGNative
import app.util2.setDiaryId
import com.gyf.immersionbar.ImmersionBar
import com.baidu.ocr.sdk.R.color
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R

class DiaryWriteActivity : BaseActivity() {

    // 当前选择的天气信息
    internal var selectedWeather: OptionItem? = null
    // 当前选择的心情信息
    internal var selectedFeel: OptionItem? = null
    // 日记条目的索引
    private var entryNum = 0
    // 为 true 时返回前需确认
    internal var isReadOnly = false
    // 当前选择的图片选项
    internal var selectedImage: Priority2? = null
    // 日期数组
    private var date: IntArray? = null
    // 日记标题
    private var title: String? = ""
    // 日记内容
    private var content: String? = ""

    override fun getLayoutId(): Int {
        // 返回布局文件的ID
        return R.layout.activity_diary_write
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val bannerContainer = findViewById<RelativeLayout>(R.id.rl_write_top)
        loadGGNative(bannerContainer)
        // ImmersionBar switches the status bar icons and text to the dark variant.
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        // 设置返回键的点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The on-screen back icon goes through saveOrExit, the same path as the hardware
                // back key, so both exits follow one confirmation rule.
                saveOrExit()
            }
        })
        // 设置保存按钮的点击事件
        ClickHelper.bindClick(findViewById<ImageView>(R.id.iv_save), DiarySaveClick(this))
        // 设置图片选择的点击事件
        findViewById<FrameLayout>(R.id.ll_img).setOnClickListener(DiaryImagePicker(this))
        // 设置天气选择的点击事件
        findViewById<LinearLayout>(R.id.ll_select_weather).setOnClickListener(DiaryWeatherPicker(this))
        // 设置心情选择的点击事件
        findViewById<LinearLayout>(R.id.ll_select_feel).setOnClickListener(DiaryFeelPicker(this))
    }

    /**
     * Reads the companion diary, so start must have set it beforehand; a null diary takes the else
     * branch because null is not equal to 0.
     */
    override fun initListeners() {
        // 判断是否为新建模式
        if (diary?.id == 0) {
            // 设置保存按钮的图片
            findViewById<ImageView>(R.id.iv_save).setImageResource(R.mipmap.ic_diary_save)
            // 根据现有日记数量设置条目索引
            entryNum = if (DiaryRepository.loadDiaries().size == 0) {
                // An empty repository restarts numbering at 1, whatever getDiaryId still holds.
                1
            } else {
                // Otherwise numbering continues from the last stored id: if getDiaryId returns 4,
                // this entry gets 5.
                getDiaryId() + 1
            }
            // 获取日记的照片ID
            date = diary?.photoIds
        } else {
            // 设置保存按钮的图片
            findViewById<ImageView>(R.id.iv_save).setImageResource(R.mipmap.ic_diary_more)
            // 获取日记条目的ID
            entryNum = diary?.id ?: 0
            // 获取日记照片ID数组
            date = diary?.photoIds
            // 获取日记标题
            title = diary?.title
            // 获取日记内容
            content = diary?.content
            // 获取日记分类
            selectedWeather = if (diary?.category != null) {
                diary?.category
            } else {
                // In this branch a missing weather falls back to sunny, so showSelectedWeather has
                // a value to display.
                OptionItem(R.mipmap.weather_sunny, "晴天")
            }
            // 获取日记情绪
            selectedFeel = if (diary?.mood != null) {
                diary?.mood
            } else {
                OptionItem(R.mipmap.mood_happy, "幸福")
            }
            // 获取日记图片
            selectedImage = if (diary?.priority != null) {
                diary?.priority
            } else {
                Priority2(R.mipmap.ic_priority_m)
            }
            // 设置标题和内容
            findViewById<EditText>(R.id.et_title).setText(title)
            // The saved text is shown in the fields before they are disabled below.
            findViewById<EditText>(R.id.et_content).setText(content)

            // 显示天气图标
            showSelectedWeather()

            // 显示图标
            showSelectedFeel()

            // 显示图片
            showSelectedImage()

            // 设置编辑框为不可编辑状态
            findViewById<EditText>(R.id.et_title).isEnabled = false
            // Viewing an existing entry locks both text fields, and the three pickers below are
            // locked too.
            findViewById<EditText>(R.id.et_content).isEnabled = false

            // 设置日记分类、日记情绪、日记图片方框不可点击
            findViewById<FrameLayout>(R.id.ll_img).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_select_weather).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_select_feel).isEnabled = false
        }
        // 设置日期显示
        findViewById<TextView>(R.id.tv_date).text =
            "${date!![1]}月${date!![2]}日"
    }

    //设置框背景颜色、添加显示图标、添加显示文字、
    //设置文字颜色，以表明选择的天气
    internal fun showSelectedWeather() {
        // With no selection the box keeps its unselected look; new entries start with null
        // selections until a picker sets them.
        if (selectedWeather == null) {
            // 如果没有选择，直接返回
            return
        }
        // 设置日记分类框背景
        findViewById<LinearLayout>(R.id.ll_select_weather).setBackgroundResource(R.drawable.bg_select_done)
        // 设置添加日记分类图标和文字
        findViewById<ImageView>(R.id.iv_add_weather).setImageResource(selectedWeather!!.code)
        findViewById<TextView>(R.id.tv_add_weather).text = selectedWeather!!.label
        // The highlight colour comes from the imported color resources.
        findViewById<TextView>(R.id.tv_add_weather).setTextColor(resources.getColor(color.colorAccent))
    }

    // 显示选择的图片
    internal fun showSelectedImage() {
        if (selectedImage == null) {
            // 如果没有选择，直接返回
            return
        }
        // 设置日记图片框背景
        findViewById<FrameLayout>(R.id.ll_img).setBackgroundResource(0)
        // The placeholder text is hidden so that only the chosen image shows.
        findViewById<TextView>(R.id.ll_default).visibility = View.GONE
        // 显示日记图片
        findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
        // The value of Priority2 is used as a drawable resource id.
        findViewById<ImageView>(R.id.iv_select).setImageResource(selectedImage!!.value)
    }

    //设置框背景颜色、添加显示图标、添加显示文字、
    //设置文字颜色，以表明选择的情绪
    internal fun showSelectedFeel() {
        if (selectedFeel == null) {
            // 如果没有选择，直接返回
            return
        }
        // 设置日记情感框背景
        findViewById<LinearLayout>(R.id.ll_select_feel).setBackgroundResource(R.drawable.bg_select_done)
        // 设置添加日记情感图标和文字
        findViewById<ImageView>(R.id.iv_add_feel).setImageResource(selectedFeel!!.code)
        findViewById<TextView>(R.id.tv_add_feel).text = selectedFeel!!.label
        findViewById<TextView>(R.id.tv_add_feel).setTextColor(resources.getColor(color.colorAccent))
    }

    // 保存日记内容
    internal fun saveDiary() {
        // 更新条目索引
        if (diary?.id == 0) setDiaryId(entryNum)
        // 设置当前日记的基本信息
        diary?.id = entryNum
        // The date array goes into photoIds, the same field initListeners reads it from. For a new
        // entry setDiaryId has already recorded entryNum, so the next new entry gets entryNum + 1.
        diary?.photoIds = date // 设置日期
        diary?.title = findViewById<EditText>(R.id.et_title).text.toString()
        diary?.content = findViewById<EditText>(R.id.et_content).text.toString()
        // Selections that were never made are stored as null.
        diary?.category = selectedWeather // 设置日记分类
        diary?.mood = selectedFeel // 设置日记情感
        diary?.priority = selectedImage // 设置日记图片

        // 删除当前日志条目
        diary?.let { DiaryRepository.removeDiary(it) }

        // 触发回调接口
        callback?.onResult("add")
        // 完成当前活动
        finish()
    }

    // 保存或退出日记
    internal fun saveOrExit() {
        // 检查日记是否为新日记或者只读模式
        val isNewDiary = diary?.id == 0
        // An existing entry closes at once when isReadOnly is false, with no prompt.
        if ((!isNewDiary) && (!isReadOnly)) {
            finish()
            return
        }
        // 检查日记标题和内容是否为空，都不为空则提示确认，否则直接退出
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_title).text.toString()) ||
            StringUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())
        ) {
            // If either the title or the content is empty, the screen closes without a prompt, and
            // nothing is saved on this path.
            finish()
            return
        } else {
            // 显示确认对话框
            val dialog = ConfirmDialog(this)
            // Only onConfirm is handled here, and it closes the screen without calling saveDiary.
            dialog.setListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    finish()
                }
            })
            dialog.show()
        }
    }

    // 处理按键事件，当用户按下返回键时，调用saveOrExit()方法
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 检查按键是否为返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 调用saveOrExit()方法处理返回键
            saveOrExit()
            // Returning true consumes the back key, so the default finish does not run and the
            // screen closes only through saveOrExit.
            return true
        }
        // 调用父类的onKeyDown()方法处理其他按键事件
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The state is held statically, so each call to start replaces diary and callback for every
     * instance. diary is the same object the caller passed in, so the edits made in saveDiary are
     * visible through the caller's DiaryItem.
     */
    companion object Action {
        // 当前日记对象
        internal var diary: DiaryItem? = null
        // 回调接口
        internal var callback: Callback? = null

        // 提供一个方法来启动活动
        fun start(activity: Activity, diaryBean: DiaryItem, callback: Callback?) {
            // 设置当前日记对象
            diary = diaryBean
            // 设置回调接口
            this.callback = callback
            // 启动活动
            activity.startActivity(Intent(activity, DiaryWriteActivity::class.java))
        }
    }
}
