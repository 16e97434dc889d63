package com.lanretec.oksd.battery2

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.media.data.MediaRepository
import com.lanretec.oksd.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import com.ys.clear.yjwjgl.R
import testing.fromHome
import testing.fromTools
import testing.laidOut
import testing.next
import java.io.File

/** The media store as the device keeps it: one row per file, read through content://media like MediaStore */
class FakeMediaStore : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("create table files (_id integer primary key, _data text, _display_name text, title text, title_key text, _size integer, date_modified integer, media_type integer)")
    }

    // content://media/external/{audio,video,images}/media and content://media/external/file
    private fun where(uri: Uri, selection: String?): String? {
        val type = mapOf("audio" to AUDIO, "video" to VIDEO, "images" to IMAGE)[uri.pathSegments[1]] ?: return selection
        return "media_type = $type" + (selection?.let { " and ($it)" } ?: "")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        db.query("files", projection, where(uri, selection), args, null, null, sort)

    // Like the device's media provider, deleting a row deletes its file
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        query(uri, arrayOf("_data"), selection, args, null).use { while (it.moveToNext()) File(it.getString(0)).delete() }
        return db.delete("files", where(uri, selection), args)
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null.also { db.insert("files", null, values) }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        const val IMAGE = 1
        const val AUDIO = 2
        const val VIDEO = 3
        const val FILE = 0

        /** Installs the media store on a device with an external storage volume and a 4 GB data partition */
        fun install(): FakeMediaStore {
            ShadowEnvironment.addExternalDir("emulated")
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
            MediaRepository.instance = null
            return Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        }
    }
}

/** Writes a file on the external storage and its media-store row; returns the file */
fun FakeMediaStore.add(type: Int, name: String, size: Int = 100, modified: Long = 1000): File {
    val file = File(Environment.getExternalStorageDirectory(), name).apply { writeBytes(ByteArray(size)) }
    val title = name.substringBeforeLast('.')
    insert(Uri.parse("content://media/external/file"), ContentValues().apply {
        put("_data", file.path); put("_display_name", name); put("title", title); put("title_key", title)
        put("_size", size); put("date_modified", modified); put("media_type", type)
    })
    return file
}

/** The home screen's storage button: opens the storage overview */
fun MainActivity.openStorageClean(): StorageCleanActivity = fromHome(R.id.rl_phone_clean_wjfx)

/** The tools tab's deep-scan button: opens the scan page */
fun MainActivity.openScan(): ScanActivity = fromTools(R.id.rl_tools_sdql)

fun Activity.tap(id: Int, root: View = window.decorView) {
    root.findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the list row at the position */
fun Activity.tapRow(position: Int, list: Int = com.ys.clear.yjwjgl.R.id.recycler_view) {
    val recycler = findViewById<RecyclerView>(list)
    shadowOf(Looper.getMainLooper()).idle()
    recycler.laidOut().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
