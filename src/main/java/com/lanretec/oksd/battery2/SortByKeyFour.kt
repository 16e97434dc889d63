/*
 * Orders videos by ascending date; a null video throws, and null dates sort first.
 */
package com.lanretec.oksd.battery2

import app.media.data.VideoFile

class SortByKeyFour : Comparator<VideoFile> {
    override fun compare(first: VideoFile?, second: VideoFile?): Int  = compareValues(first!!.date, second!!.date)
}
