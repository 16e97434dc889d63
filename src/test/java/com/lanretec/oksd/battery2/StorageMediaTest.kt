package com.lanretec.oksd.battery2

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ConfirmDialog
import com.lanretec.oksd.battery2.FakeMediaStore.Companion.AUDIO
import com.lanretec.oksd.battery2.FakeMediaStore.Companion.FILE
import com.lanretec.oksd.battery2.FakeMediaStore.Companion.IMAGE
import com.lanretec.oksd.battery2.FakeMediaStore.Companion.VIDEO
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.laidOut
import testing.next
import testing.startMain
import testing.unseenButtons
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class StorageMediaTest {
    @get:Rule
    val server = LocalServerRule()

    private val store = FakeMediaStore.install()

    /** Confirms the delete dialog that deleteFileDialog shows */
    private fun confirmDelete() {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun storageOverviewCountsEachKindAndOpensItsList() {
        store.add(AUDIO, "song.mp3"); store.add(VIDEO, "clip.mp4")
        store.add(IMAGE, "p1.jpg"); store.add(IMAGE, "p2.jpg")
        store.add(FILE, "notes.doc"); store.add(FILE, "pack.zip")
        val page = startMain().openStorageClean()
        waitFor { page.findViewById<TextView>(R.id.tv_picture_number).text == "2张" }
        assertEquals("1个", page.findViewById<TextView>(R.id.tv_audio_number).text.toString())
        assertEquals("2个", page.findViewById<TextView>(R.id.tv_fifle_number).text.toString())
        assertEquals("总计存储视频1个", page.findViewById<TextView>(R.id.tv_video_numbe).text.toString())

        page.tap(R.id.cty_video)
        val videos = page.next<MediaTrashActivity>()
        assertEquals(2, videos.mediaType)
    }

    /** On a phone's screen (1080×1920 px) the overview's four entries, and the delete button under a list of 40 files, can be seen and tapped */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun onAPhoneTheEntriesAndTheDeleteButtonStayOnScreen() {
        repeat(40) { store.add(AUDIO, "song$it.mp3") }
        val page = startMain().openStorageClean()
        assertEquals(emptyList<String>(), page.window.decorView.unseenButtons())
        page.tap(R.id.cty_audio)
        val audio = page.next<MediaTrashActivity>()
        waitFor { audio.findViewById<View>(R.id.ll_content).isShown }
        assertEquals(emptyList<String>(), audio.window.decorView.unseenButtons())
    }

    @Test
    fun audioListSortsBySizeAndNameAndDeletesTheSelectedFile() {
        val big = store.add(AUDIO, "a.mp3", size = 300)
        val small = store.add(AUDIO, "b.mp3", size = 100)
        val page = startMain().openStorageClean()
        page.tap(R.id.cty_audio)
        val audio = page.next<MediaTrashActivity>()
        waitFor { audio.musicAdapter != null }
        fun names() = audio.musicAdapter!!.data.map { it.name }

        audio.tap(R.id.tv_sort)
        ShadowDialog.getLatestDialog().apply {
            findViewById<RadioButton>(R.id.rb_sort_size).isChecked = true
            findViewById<TextView>(R.id.tv_sure).performClick()
        }
        assertEquals(listOf("b.mp3", "a.mp3"), names())
        audio.tap(R.id.tv_sort)
        ShadowDialog.getLatestDialog().apply {
            findViewById<RadioButton>(R.id.rb_sort_name).isChecked = true
            findViewById<TextView>(R.id.tv_sure).performClick()
        }
        assertEquals(listOf("a.mp3", "b.mp3"), names())

        audio.tapRow(1)
        assertEquals("已选择1个", audio.findViewById<TextView>(R.id.tv_select_count).text.toString())
        audio.tap(R.id.tv_file_delete)
        confirmDelete()
        assertFalse(small.exists())
        assertTrue(big.exists())
        assertEquals(listOf("a.mp3"), names())
    }

    @Test
    fun audioAndVideoRowsOpenTheFileDetails() {
        store.add(AUDIO, "song.mp3"); store.add(VIDEO, "clip.mp4")
        val page = startMain().openStorageClean()
        for ((kind, more, name) in listOf(Triple(R.id.cty_audio, R.id.img_del, "song.mp3"), Triple(R.id.cty_video, R.id.tv_copy, "clip.mp4"))) {
            page.tap(kind)
            val media = page.next<MediaTrashActivity>()
            waitFor { media.findViewById<View>(R.id.ll_content).visibility == View.VISIBLE }
            media.tap(more, media.findViewById<RecyclerView>(R.id.recycler_view).laidOut().findViewHolderForAdapterPosition(0)!!.itemView)
            assertEquals("名称：$name", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_name).text.toString())
        }
    }

    @Test
    fun picturesListDeletesTheSelectedPicture() {
        val first = store.add(IMAGE, "p1.jpg", modified = 1)
        val second = store.add(IMAGE, "p2.jpg", modified = 2)
        store.add(VIDEO, "clip.mp4")
        val page = startMain().openStorageClean()
        page.tap(R.id.cty_picture)
        val pictures = page.next<MediaCleanActivity>()
        waitFor { pictures.adapter != null }
        assertEquals(listOf("p1.jpg", "p2.jpg"), pictures.adapter!!.data.map { it.name })

        pictures.tapRow(1)
        pictures.tap(R.id.tv_clear)
        confirmDelete()
        assertFalse(second.exists())
        assertTrue(first.exists())
        assertEquals(1, pictures.adapter!!.data.size)
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
    }

    @Test
    fun atMostTenFilesAreSelectedForOneDeletion() {
        repeat(11) { store.add(IMAGE, "p$it.jpg", modified = it.toLong()) }
        val page = startMain().openStorageClean()
        page.tap(R.id.cty_picture)
        val pictures = page.next<MediaCleanActivity>()
        waitFor { pictures.adapter != null }
        repeat(11) { pictures.tapRow(it) }
        assertEquals("一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择10张", pictures.findViewById<TextView>(R.id.tv_select_count).text.toString())
        assertFalse(pictures.adapter!!.data[10].isChecked)
    }

    @Test
    fun documentTypeShortcutListsThatTypeAndDeletesTheFile() {
        store.add(FILE, "notes.doc"); store.add(FILE, "paper.pdf")
        val zip = store.add(FILE, "pack.zip")
        val page = startMain().openStorageClean()
        page.tap(R.id.cty_fifle)
        val docs = page.next<DocumentSelectActivity>()
        waitFor { docs.adapter != null }
        assertEquals(3, docs.adapter!!.data.size)

        docs.tap(R.id.ll_zip, docs.adapter!!.headerLayout!!)
        val zips = docs.next<WasteDocsActivity>()
        waitFor { zips.docAdapter != null }
        assertEquals("ZIP", zips.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf(zip.path), zips.docAdapter!!.data.map { it.path })
        assertEquals("pack", zips.docAdapter!!.data[0].name)

        zips.tapRow(0)
        zips.tap(R.id.tv_clear)
        confirmDelete()
        assertFalse(zip.exists())
        assertTrue(zips.docAdapter!!.data.isEmpty())
    }

    @Test
    fun toolsScanOpensApkVideoPictureAndAudioCleaners() {
        val apk = store.add(FILE, "game.apk")
        val scan = startMain().openScan()
        waitFor(15_000) { scan.findViewById<android.view.View>(R.id.ll_azb).isEnabled }

        scan.tap(R.id.ll_sptp)
        val media = shadowOf(scan).nextStartedActivity
        assertEquals(MediaCleanActivity::class.java.name, media.component!!.className)
        assertEquals(1, media.getIntExtra("file_type", 0))
        store.add(AUDIO, "song.mp3")
        scan.tap(R.id.ll_ypwj)
        val audio = scan.next<SPWMM>()
        waitFor { audio.adapter != null }
        assertEquals(listOf("song.mp3"), audio.adapter!!.data.map { it.name })

        scan.tap(R.id.ll_azb)
        val apks = scan.next<PlainFileActivity>()
        waitFor { apks.findViewById<android.view.View>(R.id.ll_content).isShown }
        apks.tapRow(0)
        assertEquals("已选择1个", apks.findViewById<TextView>(R.id.tv_select_count).text.toString())
        apks.tap(R.id.tv_clear)
        confirmDelete()
        assertFalse(apk.exists())
    }
}
