/*
 * Carries one translation's inputs and its callback.
 */
package com.garmedor.translatelib.request

import com.garmedor.translatelib.TranslateClient

/**
 * One text to translate. An empty [source] lets the service detect the language; [key] names the
 * asker (a package name or language key), used only in the log.
 */
class TranslateRequest(
    val text: String,
    val source: String,
    val target: String,
    val key: String,
    val callback: TranslateClient.Callback
) {
    /**
     * Volatile because cancel writes it on one thread while the worker and the main thread read
     * it.
     */
    @Volatile
    internal var cancelled = false
}
