/*
 * Orders videos by the first character of their names only, so names sharing an initial compare
 * equal.
 */
package com.lanretec.oksd.battery2

import app.media.data.VideoFile

class SortByFirstCharThirteen : Comparator<VideoFile> {
    /**
     * A null video, a null name or an empty name throws here.
     */
    override fun compare(first: VideoFile?, second: VideoFile?): Int  = compareValues(first!!.name!!.get(0), second!!.name!!.get(0))
}
