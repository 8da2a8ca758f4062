/*
 * Turns app actions into analytics events sent through MobclickAgent. Every public method,
 * directly or through logRawEvent or another tracker, first checks FeatureFlags.isEnabled(). When
 * the flag is on, the method builds a map of String parameters keyed by names from EventKeyTable.
 * It then passes the event id and the map to sendEvent, the one place that calls
 * MobclickAgent.onEvent. The one-line aliases near the end map screen actions onto these trackers.
 * No state is kept between calls, so the methods can be called in any order.
 */
package com.garmedor.translate.feature.analytics

import android.content.Context
import android.util.Log
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.feature.analytics.FeatureFlags.EventKeys.EventKeyTable
import com.garmedor.translate.utils.AppUtils
import com.garmedor.translatelib.LogHelper
import com.umeng.analytics.MobclickAgent

/**
 * Has no instance members, so callers use the companion, for example DataAnalysis.trackShare() or
 * DataAnalysisHelper.trackShare().
 */
class DataAnalysis {
    companion object DataAnalysisHelper {
        fun trackInternalUse(contect: Context) {
            if (FeatureFlags.isEnabled() && "google" == "internaluse") {
                AppUtils.log("DataAnalysisHelper  internaluse")
            }
        }

        /**
         * A null packageName is sent as "", because the map holds only non-null Strings;
         * trackPartTranslate(ctx, null, "en") sends getPartTranslate() with the package-name key
         * set to "" and the target-language key set to "en".
         */
        fun trackPartTranslate(context: Context, packageName: String?, targetLanguage: String) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>().apply {
                    put(EventKeyTable.getPartTranslatePackageName(), packageName ?: "")
                    put(EventKeyTable.getPartTranslateTargetLanguage(), targetLanguage)
                }
                sendEvent(EventKeyTable.getPartTranslate(), params)
            }
        }

        /**
         * Same shape as trackPartTranslate, with the input-translate event id and keys; a null
         * packageName is likewise sent as "".
         */
        fun trackInputTranslate(context: Context, packageName: String?, targetLanguage: String) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>().apply {
                    put(EventKeyTable.getInputTranslatePackageName(), packageName ?: "")
                    put(EventKeyTable.getInputTranslateTargetLanguage(), targetLanguage)
                }
                sendEvent(EventKeyTable.getInputTranslate(), params)
            }
        }

        /**
         * packageName is non-null here; logFloatBallTranslate turns a null into "" before calling
         * this.
         */
        fun trackWholeTranslate(context: Context, packageName: String, targetLanguage: String) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>().apply {
                    put(EventKeyTable.getWholeTranslatePackageName(), packageName)
                    put(EventKeyTable.getWholeTranslateTargetLanguage(), targetLanguage)
                }
                sendEvent(EventKeyTable.getWholeTranslate(), params)
            }
        }

        /**
         * The caller picks the event id, and only the parameter key is fixed. With the current
         * flags, state = true sends "1" (getLevel) and false sends "0" (getDefaultLevel).
         */
        fun trackSwitchState(eventName: String, state: Boolean) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>().apply {
                    val value = if (state) FeatureFlags.getLevel() else FeatureFlags.getDefaultLevel()
                    put(EventKeyTable.getBallSwitchState(), value.toString())
                }
                sendEvent(eventName, params)
            }
        }

        /**
         * Sends an empty map rather than null, so sendEvent takes the three-argument onEvent call.
         */
        fun trackSelectTextTranslate() {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>()
                sendEvent(EventKeyTable.getSelectTextTranslate(), params)
            }
        }

        fun trackCopyTextTranslate() {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>()
                sendEvent(EventKeyTable.getCopyTextTranslate(), params)
            }
        }

        fun trackLanguageInUse(value: String) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>().apply {
                    put(EventKeyTable.getLanguageInUseValue(), value)
                }
                sendEvent(EventKeyTable.getLanguageInUse(), params)
            }
        }

        fun trackInputTargetLanguage(value: String) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>().apply {
                    put(EventKeyTable.getInputTargetLanguageValue(), value)
                }
                sendEvent(EventKeyTable.getInputTargetLanguage(), params)
            }
        }

        fun trackAccessServiceUnbind() {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>()
                sendEvent(EventKeyTable.getAccessServiceUnbind(), params)
            }
        }

        fun trackGpScore() {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>()
                sendEvent(EventKeyTable.getGpScore(), params)
            }
        }

        /**
         * Sends any caller-given id with an empty map; most of the one-line aliases below go
         * through here.
         */
        fun logRawEvent(eventName: String) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>()
                sendEvent(eventName, params)
            }
        }

        fun trackShare() {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>()
                sendEvent(EventKeyTable.getShare(), params)
            }
        }

        /**
         * The event id comes from getTransFailKey() and the single parameter key from
         * getTransFailValue(), both defined in EventKeyTable.
         */
        fun trackTranslateFailure(failInfo: String) {
            if (FeatureFlags.isEnabled()) {
                val params = HashMap<String, String>().apply {
                    put(EventKeyTable.getTransFailValue(), failInfo)
                }
                sendEvent(EventKeyTable.getTransFailKey(), params)
            }
        }

        /**
         * Passing null makes sendEvent use the two-argument onEvent, with no parameter map. The
         * VD_ ids are literals here and are not taken from EventKeyTable.
         */
        fun trackVideoStep2() {
            if (FeatureFlags.isEnabled()) {
                sendEvent("VD_2", null)
            }
        }

        fun trackVideoStep6() {
            if (FeatureFlags.isEnabled()) {
                sendEvent("VD_6", null)
            }
        }

        fun trackVideoStep7() {
            if (FeatureFlags.isEnabled()) {
                sendEvent("VD_7", null)
            }
        }

        fun trackVideoStep8() {
            if (FeatureFlags.isEnabled()) {
                sendEvent("VD_8", null)
            }
        }

        fun trackVideoStep9() {
            if (FeatureFlags.isEnabled()) {
                sendEvent("VD_9", null)
            }
        }

        // Events that the screens send by these names.
        fun logMoreApps() = logRawEvent("TB_more_apps")
        fun trackInputClick() = logRawEvent("TB_art_word_input_click")
        fun trackClick() = logRawEvent("TB_menu_search")
        fun onEditTextTranslated() = logRawEvent("TB_edit_text_translated")
        fun onEditTextRestored() = logRawEvent("TB_edit_text_restored")
        /**
         * Turns a null package name into "", because trackWholeTranslate needs a non-null value.
         */
        fun logFloatBallTranslate(context: Context, packageName: String?, targetLanguage: String) =
            trackWholeTranslate(context, packageName ?: "", targetLanguage)
        /**
         * A null reason is sent as "".
         */
        fun logTranslateFailReason(reason: String?) = trackTranslateFailure(reason ?: "")
        /**
         * The event id comes from EventKeyTable.permissionsGranted().
         */
        fun logFloatBallPermissionGranted() = logRawEvent(EventKeyTable.permissionsGranted())
        fun logTranslateTabClick() = logRawEvent("TB_translate_tab")
        fun logWordArtTabClick() = logRawEvent("TB_art_word_tab")
        /**
         * Forwards page resume to MobclickAgent. onPagePause is gated by the same constant flag,
         * so resume and pause calls are sent or skipped together.
         */
        fun onPageResume(context: Context) {
            if (FeatureFlags.isEnabled()) MobclickAgent.onResume(context)
        }
        fun onPagePause(context: Context) {
            if (FeatureFlags.isEnabled()) MobclickAgent.onPause(context)
        }

        /**
         * Uses the application context from TranslateApp, not a caller's context, so trackers that
         * take no Context can still send events. Any exception from the library is caught and
         * logged, so a failing analytics call never reaches the caller. The success log line is
         * skipped when onEvent throws. A null params picks the overload without a map.
         */
        private fun sendEvent(eventId: String, params: HashMap<String, String>?) {
            try {
                if (params == null) {
                    MobclickAgent.onEvent(TranslateApp.getAppContext(), eventId)
                } else {
                    MobclickAgent.onEvent(TranslateApp.getAppContext(), eventId, params)
                }
                LogHelper.log("DataAnalysisHelper", "logEvent eventId = $eventId")
            } catch (e: Exception) {
                Log.e("translateApp", "DataAnalysisHelper logEvent", e)
            }
        }
    }
}
