/*
 * Reads MemoryCache.cacheInstance and calls FileCache.get, so both caches exist before first use.
 */
package com.garmedor.translate.feature.startup

import android.content.Context
import com.garmedor.translate.helper.MemoryCache
import com.garmedor.translate.utils.FileCache

/**
 * Background part of the start: creates the translation caches, in memory and on disk, before the
 * first translation needs them.
 */
object FeatureInitializer {
    fun initialize(context: Context) {
        // Read only for the effect of creating the cache; the value is discarded.
        MemoryCache.cacheInstance
        FileCache.get(context)
    }
}
