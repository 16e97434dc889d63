package com.lanretec.oksd.battery2

import app.common.text.sort.CharKeys
import app.media.data.VideoFile

class SortByFirstCharThirteen : Comparator<VideoFile> {
    override fun compare(first: VideoFile?, second: VideoFile?): Int  = compareValues(CharKeys.keyOf(first!!.name!!.get(0)), CharKeys.keyOf(second!!.name!!.get(0)))
}
