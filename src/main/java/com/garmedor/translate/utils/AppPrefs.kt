/*
 * Keeps the app's settings in one private SharedPreferences file, reached through the companion
 * object without any instance. Typed get and put helpers write synchronously with commit, and the
 * language members build on them to store source, target, online and detection languages. When no
 * language is stored, a default is derived from the system locale and LanguageObject's tables.
 * Push messages are stored as one JSON array, merged by time on save and read back newest first.
 * Many members are aliases that forward to the same getters and setters, so callers can use
 * different names for one stored value.
 */
package com.garmedor.translate.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.data.LanguageObject
import com.garmedor.translate.feature.push.PushMessageEntity
import com.garmedor.translatelib.locale.LocaleHelper
import java.util.Locale

class AppPrefs {
    companion object {
        /**
         * These strings are preference key names, not stored values; the private setter lets
         * callers read a key but never reassign it.
         */
        var positionX = "positionX"
            private set
        var positionY = "positionY"
            private set
        var positionScreenHeight = "position_screenheight"
            private set
        var hasShownUserGuide = "has_shown_user_guide"
            private set
        var hasShownHoldToMove = "has_shown_hold_to_move"
            private set

        var floatBallIsShown = "float_ball_is_shown"
            private set
        private val hasShowRedArtWord = "has_show_red_art_word"
        private val hasShowRedVip = "has_show_red_vip"
        private val hasShowRedMoreApp = "has_show_red_more_app"
        private val hasShowUserBallMenuKey = "has_show_user_ball_menu_key"
        private val baseUrlTypeKey = "translate_base_url_type"
        private val ballMenuFirstRect = "ball_menu_first_rect"
        private val hasRequestPhoneStatePermission = "has_request_phone_state_permission"

        var switchQuickTranslateClipboard = "switch_quick_translate_clipboard"
            private set
        var hasSeenUserguideVideo = "has_seen_userguide_video"
            private set
        var hasShownAccessPermissionHint = "has_shown_access_permission_hint"
            private set

        var defaultLevel = 1
            private set

        /**
         * Returned by languageId and sendLanguageId when no entry in LanguageObject.languages
         * matches the stored name.
         */
        val defaultId = 0

        var isOpened = "is_opened"
            private set
        var showNotifySum = "show_notify_sum"
            private set
        var emptyString = ""
            private set

        /**
         * Read once when the companion is initialized, so a later change of the default locale is
         * not seen by this value.
         */
        val systemLanguage = Locale.getDefault().language

        /**
         * Computed once at initialization; it is the default for languageToSend and the seed for
         * sendLanguageName's fallback lookup.
         */
        private val languageFallback = when (systemLanguage) {
            "" -> ""
            else -> ""
        }

        var pushMessageKey = "push_message"
            private set

        /**
         * Subclassing TypeToken keeps the generic element type at runtime, so Gson builds
         * PushMessageEntity objects rather than generic maps.
         */
        class PushListWriteType : TypeToken<ArrayList<PushMessageEntity>>()
        class PushListReadType : TypeToken<ArrayList<PushMessageEntity>>()

        /**
         * Each access calls getSharedPreferences, so TranslateApp.application must already be set
         * before any member here touches a preference.
         */
        private val preferences: SharedPreferences
            get() = TranslateApp.application.getSharedPreferences("language.translate.text.stylish.artfont", Context.MODE_PRIVATE)

        fun putInt(key: String, value: Int) {
            // commit writes on the calling thread before returning, so a read right after this
            // call sees the new value; the returned success flag is ignored.
            preferences.edit().putInt(key, value).commit()
        }

        fun getInt(key: String, defaultValue: Int) = preferences.getInt(key, defaultValue)

        fun getBoolean(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

        fun putBoolean(key: String, value: Boolean) {
            preferences.edit().putBoolean(key, value).commit()
        }

        fun putLong(key: String, value: Long) {
            preferences.edit().putLong(key, value).commit()
        }

        fun getLong(key: String, defaultValue: Long) = preferences.getLong(key, defaultValue)

        /**
         * Both expose the companion object itself, giving Java and Kotlin callers a field or
         * property through which to reach the same members.
         */
        @JvmField val INSTANCE = this
        val instance get() = this
        fun getIntPref(key: String, defaultValue: Int) = getInt(key, defaultValue)
        fun getBooleanPref(key: String, defaultValue: Boolean) = getBoolean(key, defaultValue)
        fun getBoolean3(key: String, defaultValue: Boolean) = getBoolean(key, defaultValue)
        /**
         * With these operators, AppPrefs[key, false] reads a flag and AppPrefs[key] = true writes
         * one, both through getBoolean and putBoolean.
         */
        operator fun get(key: String, defaultValue: Boolean) = getBoolean(key, defaultValue)
        fun setBooleanPref(key: String, value: Boolean) = putBoolean(key, value)
        fun putBoolean2(key: String, value: Boolean) = putBoolean(key, value)
        operator fun set(key: String, value: Boolean) = putBoolean(key, value)
        /**
         * The JVM rename is needed because the positionX property already produces a getter called
         * getPositionX; getIsOpened needs none, since the isOpened property's getter is named
         * isOpened.
         */
        @JvmName("positionXKey") fun getPositionX() = positionX
        @JvmName("hasShownHoldToMoveKey") fun getHasShownHoldToMove() = hasShownHoldToMove
        @JvmName("hasShownUserGuideKey") fun getHasShownUserGuide() = hasShownUserGuide
        fun getIsOpened() = isOpened
        @JvmName("systemLanguageCode") fun getSystemLanguage() = systemLanguage
        @JvmName("languageNameValue") fun getLanguageName() = languageName
        @JvmName("languageIdValue") fun getLanguageId() = languageId
        @JvmName("sendLanguageIdValue") fun getSendLanguageId() = sendLanguageId
        @JvmName("sendLanguageNameValue") fun getSendLanguageName() = sendLanguageName
        @JvmName("languageCodeValue") fun getLanguageCode() = languageCode
        @JvmName("languageToSendValue") fun getLanguageToSend() = languageToSend
        // The float ball translates typed text into the language the user sends to others.
        val targetLanguage: String get() = languageToSend

        // MainActivity's names: launch, guide and red-dot keys, and source/target for the two languages.
        fun getKeyAppLaunched() = isOpened
        fun getKeyGuideFinished() = hasShownUserGuide
        fun getKeyGuideShown() = hasSeenUserguideVideo
        fun getSourceLanguageName() = languageName
        fun setSourceLanguageName(name: String) = setLanguageName(name)
        fun getTargetLanguageName() = sendLanguageName
        fun setTargetLanguageName(name: String) = setSendLanguageName(name)
        fun getSourceLanguageCode() = languageCode
        fun setSourceLanguageCode(code: String) = setLanguageCode(code)
        fun getTargetLanguageCode() = languageToSend
        fun setTargetLanguageCode(code: String) = setLanguageToSend(code)
        /**
         * Returns true until markWordArtTipShown stores the flag, then false for good.
         */
        fun shouldShowWordArtTip() = !getBoolean(hasShowRedArtWord, false)
        fun markWordArtTipShown() = putBoolean(hasShowRedArtWord, true)
        fun hideMoreDot() = putBoolean(hasShowRedMoreApp, true)
        /**
         * recordMenuClick and isUpdateNeeded share the hasShowRedVip flag, so after one click
         * isUpdateNeeded returns false.
         */
        fun recordMenuClick() = putBoolean(hasShowRedVip, true)
        fun isUpdateNeeded() = !getBoolean(hasShowRedVip, false)
        fun getUsageCount() = getInt(showNotifySum, 0)
        @JvmName("pushMessageList") fun getPushMessages() = pushMessages

        /**
         * All three values go into one editor and one commit, so the coordinates and the screen
         * height they were taken at are stored together.
         */
        fun savePosition(x: Int, y: Int, saveheight: Int) {
            preferences.edit().putInt(positionX, x).putInt(positionY, y).putInt(positionScreenHeight, saveheight).commit()
        }

        // Default language code derived from the system language
        private val validSystemLanguage: String
            get() = when (systemLanguage) {
                "" -> ""
                "" -> if (LocaleHelper.getSystemLanguage() == LocaleHelper.getAppLanguage(TranslateApp.application)) "" else ""
                else -> if (LanguageObject.languageMap.containsValue(systemLanguage)) systemLanguage else ""
            }

        /**
         * Returns the stored "language" code; when none is stored, validSystemLanguage keeps the
         * system code only if it appears among languageMap's values. The !! holds because
         * getString gets a non-null default.
         */
        val languageCode: String get() = preferences.getString("language", validSystemLanguage)!!

        /**
         * Each setter returns its argument, so a caller can store and use a value in one
         * expression.
         */
        fun setLanguageCode(name: String): String {
            preferences.edit().putString("language", name).commit()
            return name
        }

        /**
         * Despite its name, this returns a key of languageMap: the first entry whose value equals
         * the given code. If the map held key "A" with value "x", passing "x" gives "A".
         */
        private fun findLanguageCode(systemLang: String): String {
            // The return inside onEach exits findLanguageCode itself at the first match, so when
            // values repeat, the first entry in the map's iteration order wins.
            LanguageObject.languageMap.onEach {
                if (it.value == systemLang)
                    return it.key
            }

            // When no value matches, the result depends on the device configuration's country; any
            // country not caught by the first branch gets the fixed Hindi name.
            val locale = TranslateApp.application.resources.configuration.locale
            val country = locale.country
            println("" + country)

            return when (country) {
                "" -> ""
                else -> "Hindī/हिन्दी"
            }
        }

        /**
         * Resolves the stored name to a resource id by substring containment, taking the first
         * entry in list order whose language contains it.
         */
        val languageId: Int
            get() {
                // Read into a local once, so the preference is not read again for every list
                // element.
                val languageName = languageName
                LanguageObject.languages.forEach {
                    if (it.language.contains(languageName)) {
                        return it.resId
                    }
                }
                return defaultId
            }

        /**
         * When no name is stored, the default is recomputed on every read by turning the system
         * code into a languageMap key through findLanguageCode.
         */
        val languageName: String get() = preferences.getString("language_name", findLanguageCode(validSystemLanguage))!!

        fun setLanguageName(name: String): String {
            preferences.edit().putString("language_name", name).commit()
            return name
        }

        /**
         * Matches entries by exact code and returns their localized display string from context;
         * it has the same country-based fallback as findLanguageCode.
         */
        private fun findLanguageName(code: String, context: Context): String {
            LanguageObject.languages.onEach {
                if (it.code == code)
                    return context.getString(it.resId)
            }

            val locale = TranslateApp.application.resources.configuration.locale
            val country = locale.country
            println("" + country)

            return when (country) {
                "" -> ""
                else -> "Hindī/हिन्दी"
            }
        }

        /**
         * targetLanguage and getTargetLanguageCode both read this value.
         */
        val languageToSend: String get() = preferences.getString("language_to_send", languageFallback)!!
        fun setLanguageToSend(name: String): String {
            preferences.edit().putString("language_to_send", name).commit()
            return name
        }

        /**
         * Works like languageId, but over the send-side name.
         */
        val sendLanguageId: Int
            get() {
                val sendLanguageName = sendLanguageName
                LanguageObject.languages.forEach {
                    if (it.language.contains(sendLanguageName)) {
                        return it.resId
                    }
                }
                return defaultId
            }

        val sendLanguageName: String
            get() = preferences.getString("send_language_name", findLanguageCode(languageFallback))!!

        fun setSendLanguageName(name: String): String {
            preferences.edit().putString("send_language_name", name).commit()
            return name
        }

        fun setOnlineLanguageName(name: String): String {
            preferences.edit().putString("language_name_online", name).commit()
            return name
        }

        /**
         * The first element is the display name from findLanguageName and the second is the raw
         * stored code.
         */
        val onlineLanguage: Pair<String, String>
            get() {
                val name = preferences.getString("language_name_online", "")!!
                return Pair(findLanguageName(name, TranslateApp.application), name)
            }

        fun setDetectionLanguageName(name: String): String {
            preferences.edit().putString("language_name_detection", name).commit()
            return name
        }

        val detectionLanguage: Pair<String, String>
            get() {
                // Defaults to the system language code when no detection language has been stored.
                val name = preferences.getString("language_name_detection", systemLanguage)!!
                return Pair(findLanguageName(name, TranslateApp.application), name)
            }

        // Replaces the stored message that has the same time, or adds it
        fun savePushMessage(message: PushMessageEntity) {
            // Any failure, such as malformed JSON or a failed cast, is printed and the message is
            // not saved.
            try {
                val string = preferences.getString(pushMessageKey, "[]")
                val gson = Gson();
                val type = PushListWriteType().type

                val arrayList = gson.fromJson(string, type) as ArrayList<PushMessageEntity>
                // Only the first stored entry with the same time is replaced; later entries with
                // that time stay.
                for (index in arrayList.indices) {
                    if (arrayList[index].time == message.time) {
                        arrayList[index] = message
                        break
                    }
                }
                // After a replacement the list already holds this same object, so contains finds
                // it and no duplicate is added; when no time matched, the message is appended.
                if (!arrayList.contains(message)) arrayList.add(message)
                val jsonString = gson.toJson(arrayList)
                preferences.edit()
                    .putString(pushMessageKey, jsonString)
                    .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Each read parses the stored JSON again and returns a new sorted list; on a parse failure
         * it returns an empty list.
         */
        val pushMessages: ArrayList<PushMessageEntity>
            get() {
                try {
                    val string = preferences.getString(pushMessageKey, "[]")
                    val gson = Gson();
                    val type = PushListReadType().type

                    val arrayList = gson.fromJson(string, type) as ArrayList<PushMessageEntity>
                    arrayList.sortWith(TimeDescComparator)
                    return arrayList
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return arrayListOf()
            }

        // Newest messages first
        object TimeDescComparator : Comparator<PushMessageEntity> {
            override fun compare(p0: PushMessageEntity?, p1: PushMessageEntity?): Int {
                return compareByTimeDesc(p0!!, p1!!)
            }

            private fun compareByTimeDesc(
                entity: PushMessageEntity,
                entity1: PushMessageEntity
            ): Int {
                // Swapping the arguments makes the sort descending: for times 5 and 9, compare(5,
                // 9) gives 9.compareTo(5) > 0, so 9 comes first.
                return entity1.time.compareTo(entity.time)
            }
        }
    }
}
