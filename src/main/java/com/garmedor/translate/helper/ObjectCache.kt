package com.garmedor.translate.helper

object ObjectCache {
    /**
     * Fails when ObjectCache is first used if no MemoryCache instance exists.
     */
    private val cache = MemoryCache.cacheInstance
    private val keys: MutableList<Any> = ArrayList()

    fun put(key: Any, value: Any): Any? {
        // Records every key, duplicates included, so clear can remove each one.
        keys.add(key)
        return cache.put(key, value)
    }

    operator fun get(key: Any): Any? {
        return cache[key]
    }

    // What a language change does to the cache.
    fun onLanguageChanged() = clear()

    fun clear() {
        for (key in keys) {
            cache.remove(key)
        }
        cache.evictAll()
    }
}
