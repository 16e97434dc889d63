/*
 * Orders audio files by date, ascending; a null file throws.
 */
package com.lanretec.oksd.battery2

import app.media.data.AudioFile

class SortByKeyFive : Comparator<AudioFile> {
    override fun compare(first: AudioFile?, second: AudioFile?): Int = compareValues(first!!.date, second!!.date)

}
