/*
 * Describes one checkable item by source, name, description and size, and only name and des cannot
 * be reassigned.
 */
package com.obvivik.weather

data class FileItem(var src: Int?, val name: String?,
                    val des: String?, var size: Long?,var checked: Boolean) {

    override fun toString(): String {
        return "SPWOV(src=$src, name=$name, des=$des, size=$size, checked=$checked)"
    }
}
