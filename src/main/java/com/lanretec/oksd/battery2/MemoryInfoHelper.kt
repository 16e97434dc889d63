package com.lanretec.oksd.battery2

/**
 * The memory figure the home page last showed, in bytes
 */
class MemoryInfoHelper private constructor() {
    var memoryBytes = 0

    companion object {
        private val instance = MemoryInfoHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
