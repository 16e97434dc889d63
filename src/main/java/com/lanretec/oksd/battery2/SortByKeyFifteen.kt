/*
 * Orders audio files by size, ascending; a null file throws.
 */
package com.lanretec.oksd.battery2

import app.media.data.AudioFile

class SortByKeyFifteen : Comparator<AudioFile> {
    override fun compare(first: AudioFile?, second: AudioFile?): Int  = compareValues(first!!.size, second!!.size)
}
