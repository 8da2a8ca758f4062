/*
 * Does one page fetch under COOKIE_ERROR, collecting IG, the numeric key, the token and the
 * cookies, then one form POST under BING_TRANSLATE_ERROR.
 */
package com.garmedor.translatelib

import android.content.Context
import org.json.JSONArray

/**
 * Microsoft's Bing Translator: its page gives a session cookie, the IG value and a key/token pair,
 * which the translate call sends back.
 */
internal class MicrosoftEngine(context: Context, host: String) : Engine(context, host) {

    override fun translate(text: String, source: String, target: String): String {
        val session = step("COOKIE_ERROR") {
            val page = http("$host/translator")
            val ig = Regex("IG:\"([^\"]+)\"").find(page.body)?.groupValues?.get(1)
                ?: throw IllegalStateException("no IG in the page")
            val helper = Regex("params_AbusePreventionHelper\\s*=\\s*\\[(\\d+),\"([^\"]+)\"").find(page.body)
                ?: throw IllegalStateException("no token in the page")
            // Keeps each cookie's name=value part, e.g. "a=1; path=/" becomes "a=1", and joins
            // them with "; " for the Cookie header.
            val cookie = page.cookies.joinToString("; ") { it.substringBefore(';') }
            listOf(ig, helper.groupValues[1], helper.groupValues[2], cookie)
        }
        val (ig, key, token, cookie) = session
        return step("BING_TRANSLATE_ERROR") {
            // An empty source goes as auto-detect. The key needs no encoding because the regex
            // allowed only digits.
            val form = "fromLang=${encode(source.ifEmpty { "auto-detect" })}&to=${encode(target)}" +
                    "&text=${encode(text)}&token=${encode(token)}&key=$key"
            val body = http("$host/ttranslatev3?isVertical=1&IG=$ig&IID=translator.5028", form, cookie).body
            // Reads the text of the first translation in the first reply object; a missing field
            // throws and fails the step.
            val result = JSONArray(body).getJSONObject(0).getJSONArray("translations")
                .getJSONObject(0).getString("text")
            check(result.isNotEmpty()) { "empty translation" }
            result
        }
    }
}
