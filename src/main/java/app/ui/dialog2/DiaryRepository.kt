/*
 * Keeps all diary entries as one Gson JSON array stored under the key "diary" through MmkvUtils;
 * each change loads the whole list, edits it in memory and writes it all back through persistAll.
 */
package app.ui.dialog2

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.city.data.MmkvUtils

object DiaryRepository {
    @JvmStatic
    fun loadDiaries(): ArrayList<DiaryItem> {
        val json = MmkvUtils.getString("diary")
        // An empty stored value, which persistAll writes for an empty list, yields a new empty
        // list.
        if (TextUtils.isEmpty(json)) {
            return arrayListOf()
        }
        val type = object : TypeToken<List<DiaryItem>>() {}.type
        return Gson().fromJson<ArrayList<DiaryItem>>(json, type)
    }

    fun deleteDiary(target: DiaryItem) {
        val diaries = loadDiaries()
        val iterator = diaries.iterator()
        while (iterator.hasNext()) {
            val diary = iterator.next()
            if (diary.id == target.id) {
                iterator.remove()
            }
        }
        persistAll(diaries)
    }

    /**
     * Acts as an upsert: every entry sharing the target's id is dropped, then target is appended,
     * so an edited entry moves to the end.
     */
    fun removeDiary(target: DiaryItem) {
        val diaries = DiaryRepository.loadDiaries()
        val iterator = diaries.iterator()
        while (iterator.hasNext()) {
            val diary = iterator.next()
            if (diary.id == target.id) {
                iterator.remove()
            }
        }
        diaries.add(target)
        persistAll(diaries)
    }

    fun persistAll(diaries: List<DiaryItem>) {
        if (diaries.isEmpty()) {
            MmkvUtils.put("diary", "")
        } else {
            MmkvUtils.put("diary", Gson().toJson(diaries))
        }
    }
}
