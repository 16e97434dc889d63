/*
 * Orders videos by ascending size through compareValues; a null video throws a
 * NullPointerException.
 */
package com.lanretec.oksd.battery2

import app.media.data.VideoFile

class SortByKeyTen : Comparator<VideoFile> {
    override fun compare(first: VideoFile?, second: VideoFile?): Int  = compareValues(first!!.size, second!!.size)

}
