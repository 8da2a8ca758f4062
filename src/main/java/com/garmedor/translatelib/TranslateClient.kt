/*
 * Runs each request on a shared daemon thread pool, trying the engines in a fixed order and
 * delivering the first answer on the main looper. Cancellation is a volatile flag, checked before
 * each engine and again just before the callback.
 */
package com.garmedor.translatelib

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garmedor.translatelib.request.TranslateRequest
import com.garmedor.translatelib.util.PrefStore
import java.util.concurrent.Executors

/**
 * Translates through the Google engine and, when that fails, the Microsoft (Bing) engine. Each
 * failing engine stores its reason under "GoogleFaildReason" / "MicrosoftFaildReason"; when both
 * fail the callback gets a null result. Work runs off the main thread, the callback on it.
 */
class TranslateClient private constructor(private val context: Context) {

    interface Callback {
        /** [code] is [SUCCESS] or [FAILED]; [result] is null on failure. */
        fun onResult(code: Int, result: String?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun translate(request: TranslateRequest) {
        executor.execute {
            val result = translateNow(request)
            mainHandler.post {
                // The check runs on the main thread, so a cancel made there before this runs
                // suppresses the callback. An empty string counts as FAILED.
                if (!request.cancelled) request.callback.onResult(if (result.isNullOrEmpty()) FAILED else SUCCESS, result)
            }
        }
    }

    /** The request's callback is not called any more. */
    fun cancel(request: TranslateRequest) {
        request.cancelled = true
    }

    private fun translateNow(request: TranslateRequest): String? {
        // A stored address wins over the system property. With neither, each engine uses its own
        // default; a set address goes to both engines.
        val address = PrefStore.getString(context, SERVER_KEY) ?: System.getProperty(SERVER_PROPERTY)
        val engines = listOf(
            "GoogleFaildReason" to GoogleEngine(context, address ?: "https://translate.google.com"),
            "MicrosoftFaildReason" to MicrosoftEngine(context, address ?: "https://www.bing.com")
        )
        // Google is tried first, and the first engine that does not throw ends the loop.
        for ((reasonKey, engine) in engines) {
            if (request.cancelled) return null
            try {
                return engine.translate(request.text, request.source, request.target)
            } catch (e: Exception) {
                LogHelper.log("TranslateClient", "${request.key}: $reasonKey ${e.message}")
                // The reason stays stored after later successes, since nothing here removes it.
                PrefStore.putString(context, reasonKey, e.message ?: e.toString())
            }
        }
        return null
    }

    companion object {
        const val SUCCESS = 0
        const val FAILED = 1

        /**
         * Address setting: base address of both services (e.g. "http://127.0.0.1:8765", the
         * stand-in), as PrefStore key "translate_server" or else system property "translate.server";
         * unset means the real services.
         */
        const val SERVER_KEY = "translate_server"
        const val SERVER_PROPERTY = "translate.server"

        /**
         * Daemon threads do not keep the JVM alive, and idle threads are reused.
         */
        private val executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "translate").apply { isDaemon = true }
        }

        /**
         * Keeping the application context means a passed activity is not retained.
         */
        fun create(context: Context): TranslateClient = TranslateClient(context.applicationContext)
    }
}
