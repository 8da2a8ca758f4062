package com.garmedor.translate.helper

object ObjectCache {
    /**
     * Fails when ObjectCache is first used if no MemoryCache instance exists.
     */
    private val cache = MemoryCache.cacheInstance
    private val keys: MutableSet<Any> = LinkedHashSet()

    fun put(key: Any, value: Any): Any? {
        // Records each key once, so clear can remove each one.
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
        keys.clear()
        cache.evictAll()
    }
}
