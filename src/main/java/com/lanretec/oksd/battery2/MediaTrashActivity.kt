/*
 * Shows either audio or video files, chosen by the "mediaType" intent extra (1 means audio, any
 * other value means video), and lets the user select, sort and delete them. initViews wires the
 * back, delete and sort buttons and starts loadMedia. loadMedia fills musics or videos on an I/O
 * thread; when it completes on the main thread it reveals the content and builds the list in
 * initRecyclerView. Each later action branches on mediaType, so only one list and one adapter are
 * in use. Item taps toggle selection, and updateSelectionCount keeps the counter and the delete
 * button in step.
 */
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
import com.jalmefen.cvfd.AudioAdapter as MusicAdapter
import com.ys.clear.yjwjgl.R

import app.ui.dialog.SortDialog
import app.ui.dialog.MusicItem as InfoCardDialog
import app.ui.dialog.ConfirmDialog
import app.media.data.MediaRepository
import app.media.data.VideoFile
import app.media.data.AudioFile
import app.city.data.ToastUtils
import app.city.data.ClickHelper
import app.util2.loadGGNative
import app.util2.loadInter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers


class MediaTrashActivity : BaseActivity() {
    /**
     * 1 selects audio and any other value selects video; initViews sets it from the intent before
     * anything reads it.
     */
    internal var mediaType: Int = 1
    /**
     * Keeps the load subscription so onBackPressed can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * loadMedia replaces this list on the I/O thread, initRecyclerView passes it to the adapter,
     * and the audio child-click listener indexes it by adapter position.
     */
    internal var musics: MutableList<AudioFile> = mutableListOf()
    internal var videos: MutableList<VideoFile> = mutableListOf()
    /**
     * Stays null until initRecyclerView runs in audio mode; the same holds for videoAdapter in
     * video mode.
     */
    internal var musicAdapter: MusicAdapter? = null
    internal var videoAdapter: ForecastAdapter? = null
    /**
     * Created on the first sort tap and reused after that.
     */
    internal var sortDialog: SortDialog? = null
    /**
     * Created on the first info-icon tap and shared by both modes.
     */
    internal var deleteDialog: InfoCardDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_media_trash
    }

    /**
     * Sorts the active list in place and redraws every row; the !! requires initRecyclerView to
     * have created the adapter for the current mode.
     */
    internal fun sortByName() {
        if (mediaType == 1) {
            musics.sortWith(SortByFirstCharFourteen())
            musicAdapter!!.notifyDataSetChanged()
        } else {
            videos.sortWith(SortByFirstCharThirteen())
            videoAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Same pattern as sortByName with a second pair of comparators, chosen by sort type 2.
     */
    internal fun sortByDate() {
        if (mediaType == 1) {
            musics.sortWith(SortByKeyFifteen())
            musicAdapter!!.notifyDataSetChanged()
        } else {
            videos.sortWith(SortByKeyTen())
            videoAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Applies a third ordering (sort type 3) and redraws; it does not reload any media.
     */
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
        loadGGNative(findViewById<RelativeLayout>(R.id.rl_waste))
        loadInter()

        val intent = intent
        if (intent != null) {
            // If the extra is missing the value falls back to 1, so the screen shows audio; a null
            // intent also leaves audio.
            mediaType = intent.getIntExtra("mediaType", 1)
        }

        findViewById<TextView>(R.id.tv_title).setText(if (mediaType == 1) "音频" else "视频")

        val clickHelper = ClickHelper
        clickHelper.bindClick(findViewById<ImageView>(R.id.iv_back), object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })

        // Delete is enabled only while updateSelectionCount finds at least one checked item.
        clickHelper.bindClick(findViewById<TextView>(R.id.tv_file_delete), SelectionRefreshTask(
            this))

        // Loading starts here; the content area stays hidden until it completes.
        loadMedia()

        clickHelper.bindClick(findViewById<TextView>(R.id.tv_sort), object : ClickHelper.Action {
                override fun onClick() {
                    if (sortDialog == null) {
                        sortDialog = SortDialog(this@MediaTrashActivity)
                    }
                    // The listener is set again after show() on every tap and replaces the earlier
                    // one; sort types other than 1, 2 and 3 do nothing.
                    sortDialog!!.show()
                    sortDialog!!.setListener(object : SortDialog.Action {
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
        // The Flowable never emits items and only completes after it assigns the list, so the
        // backpressure strategy never comes into play and all the main-thread work sits in
        // doOnComplete.
        disposable = Flowable.create(object : FlowableOnSubscribe<Int> {
                override fun subscribe(it: FlowableEmitter<Int>) {
                    if (mediaType == 1) {
                        musics = MediaRepository.getInstance(this@MediaTrashActivity)
                            .listAudios()
                    } else {
                        videos = MediaRepository.getInstance(this@MediaTrashActivity)
                            .listVideos()
                    }
                    // Completion is signalled only after the assignment, so initRecyclerView on
                    // the main thread sees the newly loaded list.
                    it.onComplete()
                }
            }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(object : Action {
                override fun run() {
                    // Swaps the scanning view for the content view before the list is built.
                    findViewById<RelativeLayout>(R.id.rl_scaning).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.ll_content).visibility =
                        View.VISIBLE
                    initRecyclerView()
                }
            })
            .subscribe()
    }

    internal fun initRecyclerView() {
        if (mediaType == 1) {
            musicAdapter = MusicAdapter()
            val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.setAdapter(musicAdapter)
            // The empty view appears when the loaded list has no items.
            musicAdapter!!.setEmptyView(R.layout.layout_empty_media)
            musicAdapter!!.setNewInstance(musics)
            // Tapping an item toggles its selection, at most 10 at a time.
            musicAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        val item = adapter.data[position] as AudioFile
                        val checkedCount = musicAdapter?.data
                            ?.count { it.isChecked() }
                        // The count is taken before the toggle. With 10 items checked, tapping an
                        // unchecked item shows the toast and returns, while tapping a checked one
                        // unchecks it and leaves 9.
                        if (checkedCount != null && checkedCount >= 10 && !item.isChecked()) {
                            ToastUtils.showShort("一次最多删除10个文件")
                            return
                        }
                        item.setChecked(!item.isChecked())
                        adapter.notifyItemChanged(position)
                        updateSelectionCount()
                    }
                })
            musicAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        // Only the img_del child opens the dialog; the dialog is shown first and
                        // then bound to the musics entry at the tapped position.
                        if (view.getId() == R.id.img_del) {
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
            videoAdapter!!.setEmptyView(R.layout.layout_empty_media)
            videoAdapter!!.setNewInstance(videos)
            // The same ten-item cap and toggle logic as the audio list.
            videoAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        val item = adapter.data[position] as VideoFile
                        val checkedCount = videoAdapter?.data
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
            videoAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        // In video mode the dialog opens from the tv_copy child and is bound to
                        // the videos entry at that position.
                        if (view.getId() == R.id.tv_copy) {
                            if (deleteDialog == null) {
                                deleteDialog = InfoCardDialog(this@MediaTrashActivity)
                            }
                            deleteDialog!!.show()
                            deleteDialog!!.bindVideoInfo(videos[position])
                        }
                    }
                })
        }
        // Sets the counter and the delete button for the freshly loaded list, which normally
        // starts with nothing checked.
        updateSelectionCount()
    }

    /**
     * Counts checked items in the active adapter; a null adapter gives a null count, which is
     * treated as zero. For example, 3 checked shows "已选择3个" and enables delete, while 0 shows
     * "已选择0个" and disables it.
     */
    internal fun updateSelectionCount() {
        val checkedCount = if (mediaType == 1) {
            musicAdapter?.data?.count { it.isChecked() }
        } else {
            videoAdapter?.data?.count { it.isChecked() }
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
        // Disposing the load here stops doOnComplete from touching views after the user leaves.
        disposable?.dispose()
        super.onBackPressed()
    }

    /**
     * Null or empty input returns early, with no redraw and no confirm dialog.
     */
    internal fun removeMusics(items: List<AudioFile>?) {
        if (items == null || items.isEmpty()) {
            return
        }

        for (item in items) {
            // An item leaves the list only when the repository reports success; items that fail to
            // delete stay listed and stay checked.
            if (MediaRepository.getInstance(this).deleteAudio(item)) {
                musicAdapter?.data?.remove(item)
            }
        }
        // One full redraw after the loop, then the count refresh; the confirm dialog appears once
        // per non-empty call, however many deletes succeeded.
        musicAdapter?.notifyDataSetChanged()
        updateSelectionCount()
        ConfirmDialog(this).show()
    }

    /**
     * Video counterpart of removeMusics, with the same early return, keep-on-failure rule and
     * closing sequence.
     */
    internal fun removeVideos(items: List<VideoFile>?) {
        if (items == null || items.isEmpty()) {
            return
        }

        for (item in items) {
            if (MediaRepository.getInstance(this).deleteVideo(item)) {
                videoAdapter?.data?.remove(item)
            }
        }
        videoAdapter?.notifyDataSetChanged()
        updateSelectionCount()
        ConfirmDialog(this).show()
    }
}
