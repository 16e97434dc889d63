package com.lanretec.oksd.battery2

import app.common.text.sort.CharKeys
import app.media.data.AudioFile

class SortByFirstCharFourteen : Comparator<AudioFile> {
    override fun compare(first: AudioFile?, second: AudioFile?): Int = compareValues(CharKeys.keyOf(first!!.path!!.get(0)), CharKeys.keyOf(second!!.path!!.get(0)))
}
