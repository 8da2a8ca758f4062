/*
 * Base for the translation engines. Subclasses implement translate by chaining step blocks around
 * http calls, so every failure surfaces as an IOException labelled with the step's name. Before
 * each block, step consults ErrorPrefs, which lets a stored flag force that step's failure.
 */
package com.garmedor.translatelib

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** One online translation service; [host] is its base address, e.g. "https://translate.google.com". */
internal abstract class Engine(protected val context: Context, protected val host: String) {

    /**
     * Holds the reply text plus all Set-Cookie header values, or an empty list when none came.
     */
    class Response(val body: String, val cookies: List<String>)

    /** The translation of [text], or an exception whose message is the failure reason. */
    abstract fun translate(text: String, source: String, target: String): String

    /**
     * Runs one step of the engine. Its ErrorPrefs flag [name] makes it fail; any failure is
     * reported as "[name]: cause".
     */
    protected fun <T> step(name: String, block: () -> T): T {
        try {
            // A flag set to true throws inside the try, so it is wrapped like any real error, e.g.
            // "COOKIE_ERROR: switched on in the test screen".
            check(!ErrorPrefs.flags.get(context, name)) { "switched on in the test screen" }
            return block()
        } catch (e: Exception) {
            // An exception without a message gives "NAME: ClassName" instead.
            throw IOException("$name: ${e.message ?: e.javaClass.simpleName}", e)
        }
    }

    protected fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** GET, or POST of a form [body] when it is given. */
    protected fun http(url: String, body: String? = null, cookie: String? = null): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10)")
            if (cookie != null) connection.setRequestProperty("Cookie", cookie)
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // Only 2xx replies are read; e.g. a 503 on /translator fails as "HTTP 503 from
            // /translator".
            if (code !in 200..299) throw IOException("HTTP $code from ${URL(url).path}")
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            return Response(text, connection.headerFields["Set-Cookie"] ?: emptyList())
        } finally {
            connection.disconnect()
        }
    }
}
