/*
 * Orders audio files by the first character of their names.
 */
package com.lanretec.oksd.battery2

import app.media.data.AudioFile

class SortByFirstCharFourteen : Comparator<AudioFile> {
    /**
     * Null files or names, or an empty name, make this throw.
     */
    override fun compare(first: AudioFile?, second: AudioFile?): Int = compareValues(first!!.name!!.get(0), second!!.name!!.get(0))
}
