package com.lanretec.oksd.battery2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.ForecastAdapter
import com.jalmefen.cvfd.MusicAdapter
import com.ys.clear.yjwjgl.R

import app.ui.dialog.PinyinUtils
import app.ui.dialog.InfoCardDialog
import app.ui.dialog.ConfirmDialog
import app.media.data.ImageChoice
import app.media.data.VideoFile
import app.media.data.AudioFile
import app.city.data.AdHelper
import app.city.data.ToastUtils
import app.city.data.ViewUtils2

import ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ub2e4ud558ub2e4ud3b8ud558ud3b8ub2e4ud558ud558uc608.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8
import ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.uc608ub2e4ud558ud558uc608uc608_2
import ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.uc608ub2e4ud3b8ud558ud558ud558ud3b8.uc608ud3b8uc608ud558ub2e4ud3b8

class MediaTrashActivity : BaseActivity() {
    internal var mediaType: Int = 1
    private var disposable: uc608ud3b8uc608ud558ub2e4ud3b8? = null
    internal var musics: MutableList<AudioFile> = mutableListOf()
    internal var videos: MutableList<VideoFile> = mutableListOf()
    internal var musicAdapter: MusicAdapter? = null
    internal var videoAdapter: ForecastAdapter? = null
    internal var sortDialog: PinyinUtils? = null
    internal var deleteDialog: InfoCardDialog? = null

    override fun getLayoutId(): Int {
        return 2131427443
    }

    internal fun sortByName() {
        if (mediaType == 1) {
            musics.sortWith(SortByFirstCharFourteen())
            musicAdapter!!.notifyDataSetChanged()
        } else {
            videos.sortWith(SortByFirstCharThirteen())
            videoAdapter!!.notifyDataSetChanged()
        }
    }

    internal fun sortByDate() {
        if (mediaType == 1) {
            musics.sortWith(SortByKeyFifteen())
            musicAdapter!!.notifyDataSetChanged()
        } else {
            videos.sortWith(SortByKeyTen())
            videoAdapter!!.notifyDataSetChanged()
        }
    }

    internal fun refreshAdapter() {
        if (mediaType == 1) {
            musics.sortWith(SortByKeyFive())
            musicAdapter!!.notifyDataSetChanged()
        } else {
            videos.sortWith(SortByKeyFour())
            videoAdapter!!.notifyDataSetChanged()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val adHelper = AdHelper
        adHelper.loadBanner(this, findViewById<RelativeLayout>(R.id.rl_waste))
        AdHelper.enable(this, true)

        val intent = intent
        if (intent != null) {
            mediaType = intent.getIntExtra("mediaType", 1)
        }

        findViewById<TextView>(R.id.tv_title).setText(if (mediaType == 1) "音频" else "视频")

        val clickHelper = ViewUtils2
        clickHelper.bindClick(findViewById<ImageView>(R.id.iv_back), object : ViewUtils2.Action {
            override fun onClick() {
                onBackPressed()
            }
        })

        clickHelper.bindClick(findViewById<TextView>(R.id.tv_file_delete), SelectionRefreshTask(
            this))

        loadMedia()

        clickHelper.bindClick(findViewById<TextView>(R.id.tv_sort), object : ViewUtils2.Action {
                override fun onClick() {
                    if (sortDialog == null) {
                        sortDialog = PinyinUtils(this@MediaTrashActivity)
                    }
                    sortDialog!!.show()
                    sortDialog!!.setSortListener(object : PinyinUtils.Action {
                            override fun onSortSelected(sortType: Int) {
                                when (sortType) {
                                    1 -> sortByName()
                                    2 -> sortByDate()
                                    3 -> refreshAdapter()
                                }
                            }
                        })
                }
            })
    }

    // Reads the media list off the main thread, then shows it on the main thread.
    fun loadMedia() {
        disposable = ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4ud3b8ub2e4ub2e4ub2e4ub2e4ud558uc608.편다편다다다다하예(object : uc608ub2e4ud558ud558uc608uc608_2<Int> {
                override fun 편다예다하다편하편(it: ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud558ub2e4ud3b8ud558ud3b8_2<Int>) {
                    if (mediaType == 1) {
                        musics = ImageChoice.getInstance(this@MediaTrashActivity)
                            .musics
                    } else {
                        videos = ImageChoice.getInstance(this@MediaTrashActivity)
                            .videos
                    }
                    it.예편예하다편()
                }
            }, ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ERROR)
            .다예편다하예(ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.uc608uc608ud558ud3b8ud558.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.예편예하다편())
            .예편다예편하다다(ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.uc608ud558ub2e4ud558ud558ub2e4ud3b8.uc608ud3b8uc608ud558ub2e4ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.편다예다하다편하편())
            .다편예다예편다다(object : ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8 {
                override fun run() {
                    findViewById<RelativeLayout>(R.id.rl_scaning).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.ll_content).visibility =
                        View.VISIBLE
                    initRecyclerView()
                }
            })
            .예하다하하다편()
    }

    internal fun initRecyclerView() {
        if (mediaType == 1) {
            musicAdapter = MusicAdapter()
            val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.setAdapter(musicAdapter)
            musicAdapter!!.예편예예(2131427450)
            musicAdapter!!.다다편다예(musics)
            // Tapping an item toggles its selection, at most 10 at a time.
            musicAdapter!!.예편편다예하편다(object :
                    ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud3b8ub2e4ud3b8ub2e4ub2e4ub2e4ub2e4ud558uc608.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud558ub2e4ud3b8ud558ud3b8_2 {
                    override fun 편다예다하다편하편(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        val item = adapter.다예편다하예()[position] as AudioFile
                        val checkedCount = musicAdapter?.다예편다하예()
                            ?.count { it.isChecked() }
                        if (checkedCount != null && checkedCount >= 10 && !item.isChecked()) {
                            ToastUtils.showShort("一次最多删除10个文件")
                            return
                        }
                        item.setChecked(!item.isChecked())
                        adapter.notifyItemChanged(position)
                        updateSelectionCount()
                    }
                })
            musicAdapter!!.편하예다하다편(object :
                    ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud3b8ub2e4ud3b8ub2e4ub2e4ub2e4ub2e4ud558uc608.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.uc608ud3b8uc608ud558ub2e4ud3b8 {
                    override fun 편다예다하다편하편(
                        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                        view: View,
                        position: Int
                    ) {
                        if (view.getId() == R.id.iv_more) {
                            if (deleteDialog == null) {
                                deleteDialog = InfoCardDialog(this@MediaTrashActivity)
                            }
                            deleteDialog!!.show()
                            deleteDialog!!.bindAudioInfo(musics[position])
                        }
                    }
                })
        } else {
            videoAdapter = ForecastAdapter()
            val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.setAdapter(videoAdapter)
            videoAdapter!!.예편예예(2131427450)
            videoAdapter!!.다다편다예(videos)
            videoAdapter!!.예편편다예하편다(object :
                    ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud3b8ub2e4ud3b8ub2e4ub2e4ub2e4ub2e4ud558uc608.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud558ub2e4ud3b8ud558ud3b8_2 {
                    override fun 편다예다하다편하편(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        val item = adapter.다예편다하예()[position] as VideoFile
                        val checkedCount = videoAdapter?.다예편다하예()
                            ?.count { it.isChecked() }
                        if (checkedCount != null && checkedCount >= 10 && !item.isChecked()) {
                            ToastUtils.showShort("一次最多删除10个文件")
                            return
                        }
                        item.setChecked(!item.isChecked())
                        adapter.notifyItemChanged(position)
                        updateSelectionCount()
                    }
                })
            videoAdapter!!.편하예다하다편(object :
                    ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.ud3b8ub2e4ud3b8ub2e4ub2e4ub2e4ub2e4ud558uc608.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4.uc608ud3b8uc608ud558ub2e4ud3b8 {
                    override fun 편다예다하다편하편(
                        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                        view: View,
                        position: Int
                    ) {
                        if (view.getId() == R.id.iv_more) {
                            if (deleteDialog == null) {
                                deleteDialog = InfoCardDialog(this@MediaTrashActivity)
                            }
                            deleteDialog!!.show()
                            deleteDialog!!.bindVideoInfo(videos[position])
                        }
                    }
                })
        }
        updateSelectionCount()
    }

    internal fun updateSelectionCount() {
        val checkedCount = if (mediaType == 1) {
            musicAdapter?.다예편다하예()?.count { it.isChecked() }
        } else {
            videoAdapter?.다예편다하예()?.count { it.isChecked() }
        }

        if (checkedCount != null && checkedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择" + checkedCount.toString() + "个"
            findViewById<TextView>(R.id.tv_file_delete).isEnabled = true
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_file_delete).isEnabled = false
        }
    }

    override fun initListeners() {
    }

    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    internal fun removeMusics(items: List<AudioFile>?) {
        if (items == null || items.isEmpty()) {
            return
        }

        for (item in items) {
            if (ImageChoice.getInstance(this).deleteAudio(item)) {
                musicAdapter?.다예편다하예()?.remove(item)
            }
        }
        musicAdapter?.notifyDataSetChanged()
        updateSelectionCount()
        ConfirmDialog(this).show()
    }

    internal fun removeVideos(items: List<VideoFile>?) {
        if (items == null || items.isEmpty()) {
            return
        }

        for (item in items) {
            if (ImageChoice.getInstance(this).deleteVideo(item)) {
                videoAdapter?.다예편다하예()?.remove(item)
            }
        }
        videoAdapter?.notifyDataSetChanged()
        updateSelectionCount()
        ConfirmDialog(this).show()
    }
}
