package com.lanretec.oksd.battery2

/**
 * The memory figure the home page last showed, in bytes
 */
class MemoryInfoHelper private constructor() {
    private var memoryBytes = 0

    fun setMemoryBytes(bytes: Int) {
        memoryBytes = bytes
    }

    companion object {
        private val instance = MemoryInfoHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
