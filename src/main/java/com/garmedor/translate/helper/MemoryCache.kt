package com.garmedor.translate.helper

import android.util.LruCache

/**
 * Keyed by anything. Each entry is weighed in bytes by its string forms (two per char), not by
 * real memory use, against a capacity in bytes.
 */
class MemoryCache private constructor(maxSize: Int) : LruCache<Any, Any>(maxSize) {

    override fun sizeOf(key: Any?, value: Any?): Int {
        return if (key == null || value == null)
            super.sizeOf(key, value)
        else
            (key.toString().length + value.toString().length) * 2
    }

    companion object {

        private var instance: MemoryCache? = null

        val cacheInstance: MemoryCache
            get() {
                if (instance == null) {
                    // The second null check inside the lock stops two threads from both creating
                    // an instance.
                    synchronized(MemoryCache::class.java) {
                        if (instance == null) {
                            val memory = Runtime.getRuntime().maxMemory().toInt()
                            // Capacity is an eighth of maxMemory truncated to Int, e.g. 268435456
                            // gives 33554432.
                            instance = MemoryCache(memory / 8)
                        }
                    }
                }
                return instance as MemoryCache
            }
    }
}
