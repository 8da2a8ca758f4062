/*
 * Holds the fixed analytics switches and the names of every analytics event id and parameter key.
 * The gate and the two level numbers are consumed by DataAnalysis: isEnabled guards each call, and
 * getLevel/getDefaultLevel become the switch-state value. EventKeyTable keeps the strings private
 * and exposes them only through functions, so callers name events by method, never by literal.
 * Several functions return the same constant under a second name for the user guide and for
 * MainActivity. Everything here is a compile-time constant, so nothing changes while the app runs.
 */
package com.garmedor.translate.feature.analytics

/**
 * Feature flags for analytics
 */
object FeatureFlags {
    /**
     * Setting this to false turns every DataAnalysis method into a no-op, including onPageResume
     * and onPagePause.
     */
    private const val ENABLED = true
    /**
     * trackSwitchState sends these as text: LEVEL when the switch is on, DEFAULT_LEVEL when it is
     * off.
     */
    private const val LEVEL = 1
    private const val DEFAULT_LEVEL = 0

    fun isEnabled(): Boolean = ENABLED
    fun getLevel(): Int = LEVEL
    fun getDefaultLevel(): Int = DEFAULT_LEVEL

    /**
     * The companion of this nested interface is reached as FeatureFlags.EventKeys.EventKeyTable,
     * which DataAnalysis imports directly; the interface declares nothing of its own.
     */
    interface EventKeys {
        companion object EventKeyTable {
            /**
             * The literal text of each constant is exactly what is sent. Editing a string, even to
             * change its spelling, sends a different id, and the reports count it as a new event.
             */
            private const val USER_IMEI_KEY = "user_imei"
            /**
             * An event id is followed by the parameter keys used inside that event's map; for
             * example, PART_TRANSLATE carries PART_TRANSLATE_PACKAGENAME and
             * PART_TRANSLATE_TARGET_LANGUAGE.
             */
            private const val PART_TRANSLATE = "TB_part_translate"
            private const val PART_TRANSLATE_PACKAGENAME = "TB_part_translate_packagename"
            private const val PART_TRANSLATE_TARGET_LANGUAGE = "TB_part_translate_target_language"
            private const val INPUT_TRANSLATE = "TB_input_translate"
            private const val INPUT_TRANSLATE_PACKAGENAME = "TB_input_translate_packagename"
            private const val INPUT_TRANSLATE_TARGET_LANGUAGE = "TB_input_translate_target_language"
            private const val WHOLE_TRANSLATE = "TB_whole_translate"
            private const val WHOLE_TRANSLATE_PACKAGENAME = "TB_whole_translate_packagename"
            private const val WHOLE_TRANSLATE_TARGET_LANGUAGE = "TB_whole_translate_target_language"
            /**
             * The getter for this id returns an event name that a caller can pass to
             * trackSwitchState; BALL_SWITCH_STATE below is the key that carries the level.
             */
            private const val BALL_SWITCH_MANUAL_OPERATION = "TB_translate_ball_switch_manual_operation"
            private const val BALL_SWITCH_STATE = "TB_translate_ball_switch_state"
            private const val SELECT_TEXT_TRANSLATE = "TB_select_text_translate"
            private const val COPY_TEXT_TRANSLATE = "TB_copy_text_translate"
            /**
             * Each _VALUE constant is the single parameter key inside the event named just above
             * it.
             */
            private const val LANGUAGE_INUSE = "TB_language_inuse"
            private const val LANGUAGE_INUSE_VALUE = "TB_language_inuse_value"
            private const val INPUT_TARGET_LANGUAGE = "TB_target_lanaguage_for_input"
            private const val INPUT_TARGET_LANGUAGE_VALUE = "TB_target_lanaguage_for_input_value"
            private const val LISTEN_COPY_SWITCH = "TB_listen_copy_switch"
            private const val LISTEN_COPY_SWITCH_VALUE = "TB_listen_copy_switch_value"
            private const val ACCESS_SERVICE_UNBIND = "TB_access_service_unbind"
            private const val GP_SCORE = "TB_gp_score"
            /**
             * The user-guide steps mostly come in pairs: a plain form and a _THROUGH_SETTING form.
             * The aliases further down pick between the two.
             */
            private const val USERGUIDE_START = "TB_userguide_start"
            private const val USERGUIDE_ACCESS_PERMISSION_SET = "TB_userguide_access_permission_set"
            private const val USERGUIDE_ACCESS_PERMISSION_FINISH = "TB_userguide_access_permission_finish"
            private const val USERGUIDE_OVERLAY_PERMISSION_SET = "TB_userguide_overlay_permission_set"
            private const val USERGUIDE_OVERLAY_PERMISSION_FINISH = "TB_userguide_overlay_permission_finish"
            private const val USERGUIDE_PART_TRANSLATION_VIDEO_FINISH = "TB_userguide_part_translation_video_finish"
            private const val USERGUIDE_PART_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING = "TB_userguide_part_translation_video_finish_through_setting"
            private const val USERGUIDE_INPUT_TRANSLATION_VIDEO_FINISH = "TB_userguide_input_translation_video_finish"
            private const val USERGUIDE_INPUT_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING = "TB_userguide_input_translation_video_finish_through_setting"
            private const val USERGUIDE_WHOLE_TRANSLATION_VIDEO_FINISH = "TB_userguide_whole_translation_video_finish"
            private const val USERGUIDE_WHOLE_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING = "TB_userguide_whole_translation_video_finish_through_setting"
            private const val USERGUIDE_FINISH = "TB_userguide_finish"
            private const val LONGCLICK_TO_MOVE_HINT_DISMISS = "TB_longclick_to_move_hint_dismiss"
            private const val FLOATBALL_NONETWORK = "TB_floatball_nonetwork"
            /**
             * This constant is reached only through permissionsGranted().
             */
            private const val PREMISSION_GUIDE_FINISH = "TB_permission_guide_finish"
            private const val USERGUIDE_FINISH_PERMISSION_FIRST_OPEN_TUTORIAL = "TB_userguide_finish_permission_first_open_tutorial"
            /**
             * These two constants are reached only through guideFirstOpened() and guideReopened().
             */
            private const val USERGUIDE_FIRST_OPEN_TUTORIAL_IN_SETTING_PAGE = "TB_userguide_first_open_tutorial_in_setting_page"
            private const val USERGUIDE_OPEN_TUTORIAL_IN_SETTING_PAGE = "TB_userguide_open_tutorial_in_setting_page"
            private const val USERGUIDE_SEE_LAST_VIDEO_IN_INPUT_TRANSLATE = "TB_userguide_userguide_see_last_video_in_input_translate"
            private const val USERGUIDE_SEE_LAST_VIDEO_IN_INPUT_TRANSLATE_THROUGH_SETTING = "TB_userguide_userguide_see_last_video_in_input_translate_through_setting"
            private const val USERGUIDE_SEE_LAST_VIDEO_IN_ALL_TRANSLATE = "TB_userguide_userguide_see_last_video_in_all_translate"
            private const val USERGUIDE_SEE_LAST_VIDEO_IN_ALL_TRANSLATE_THROUGH_SETTING = "TB_userguide_userguide_see_last_video_in_all_translate_through_setting"
            private const val SETTING_ENTRY = "TB_seeting"
            private const val SHARE = "TB_share"
            /**
             * getTransFailKey() and getTransFailValue() return the last two of these four, so
             * those two strings are what trackTranslateFailure sends as the event id and the
             * parameter key.
             */
            private const val TRANSLATE_FAIL = "TB_trans_fail"
            private const val TRANSLATE_FAIL_VALUE = "TB_trans_fail_value"
            private const val TRANSLATE_FAIL_KEY = "trans_fail_key"
            private const val TRANSLATE_FAIL_VALUE_KEY = "trans_fail_value"

            /**
             * Each getter only returns its constant. Adding an event means adding a private
             * constant here and a getter like these.
             */
            fun getPartTranslate(): String = PART_TRANSLATE
            fun getPartTranslatePackageName(): String = PART_TRANSLATE_PACKAGENAME
            fun getPartTranslateTargetLanguage(): String = PART_TRANSLATE_TARGET_LANGUAGE
            fun getInputTranslate(): String = INPUT_TRANSLATE
            fun getInputTranslatePackageName(): String = INPUT_TRANSLATE_PACKAGENAME
            fun getInputTranslateTargetLanguage(): String = INPUT_TRANSLATE_TARGET_LANGUAGE
            fun getWholeTranslate(): String = WHOLE_TRANSLATE
            fun getWholeTranslatePackageName(): String = WHOLE_TRANSLATE_PACKAGENAME
            fun getWholeTranslateTargetLanguage(): String = WHOLE_TRANSLATE_TARGET_LANGUAGE
            fun getBallSwitchManualOperation(): String = BALL_SWITCH_MANUAL_OPERATION
            fun getBallSwitchState(): String = BALL_SWITCH_STATE
            fun getSelectTextTranslate(): String = SELECT_TEXT_TRANSLATE
            fun getCopyTextTranslate(): String = COPY_TEXT_TRANSLATE
            fun getLanguageInUse(): String = LANGUAGE_INUSE
            fun getLanguageInUseValue(): String = LANGUAGE_INUSE_VALUE
            fun getInputTargetLanguage(): String = INPUT_TARGET_LANGUAGE
            fun getInputTargetLanguageValue(): String = INPUT_TARGET_LANGUAGE_VALUE
            fun getAccessServiceUnbind(): String = ACCESS_SERVICE_UNBIND
            fun getGpScore(): String = GP_SCORE
            fun getUserguideStart(): String = USERGUIDE_START
            fun getUserguideAccessPermissionSet(): String = USERGUIDE_ACCESS_PERMISSION_SET
            fun getUserguideAccessPermissionFinish(): String = USERGUIDE_ACCESS_PERMISSION_FINISH
            fun getUserguideOverlayPermissionSet(): String = USERGUIDE_OVERLAY_PERMISSION_SET
            fun getUserguideOverlayPermissionFinish(): String = USERGUIDE_OVERLAY_PERMISSION_FINISH
            fun getUserguidePartTranslationVideoFinish(): String = USERGUIDE_PART_TRANSLATION_VIDEO_FINISH
            fun getUserguidePartTranslationVideoFinishThroughSetting(): String = USERGUIDE_PART_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING
            fun getUserguideInputTranslationVideoFinish(): String = USERGUIDE_INPUT_TRANSLATION_VIDEO_FINISH
            fun getUserguideInputTranslationVideoFinishThroughSetting(): String = USERGUIDE_INPUT_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING
            fun getUserguideWholeTranslationVideoFinish(): String = USERGUIDE_WHOLE_TRANSLATION_VIDEO_FINISH
            fun getUserguideWholeTranslationVideoFinishThroughSetting(): String = USERGUIDE_WHOLE_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING
            fun getUserguideFinish(): String = USERGUIDE_FINISH
            fun getLongclickToMoveHintDismiss(): String = LONGCLICK_TO_MOVE_HINT_DISMISS
            fun getFloatballNoNetwork(): String = FLOATBALL_NONETWORK
            fun getUserguideFinishPermissionFirstOpenTutorial(): String = USERGUIDE_FINISH_PERMISSION_FIRST_OPEN_TUTORIAL
            fun getUserguideSeeLastVideoInInputTranslate(): String = USERGUIDE_SEE_LAST_VIDEO_IN_INPUT_TRANSLATE
            fun getUserguideSeeLastVideoInInputTranslateThroughSetting(): String = USERGUIDE_SEE_LAST_VIDEO_IN_INPUT_TRANSLATE_THROUGH_SETTING
            fun getUserguideSeeLastVideoInAllTranslate(): String = USERGUIDE_SEE_LAST_VIDEO_IN_ALL_TRANSLATE
            fun getUserguideSeeLastVideoInAllTranslateThroughSetting(): String = USERGUIDE_SEE_LAST_VIDEO_IN_ALL_TRANSLATE_THROUGH_SETTING
            fun getShare(): String = SHARE
            fun getTransFailKey(): String = TRANSLATE_FAIL_KEY
            fun getTransFailValue(): String = TRANSLATE_FAIL_VALUE_KEY

            // The user guide's names for the keys above; "Tracked" is the first run, the plain
            // form the run opened from the settings.
            fun startUse(): String = USERGUIDE_START
            fun accessRequest(): String = USERGUIDE_ACCESS_PERMISSION_SET
            fun accessGrantedNext(): String = USERGUIDE_ACCESS_PERMISSION_FINISH
            fun floatRequest(): String = USERGUIDE_OVERLAY_PERMISSION_SET
            fun floatGrantedNext(): String = USERGUIDE_OVERLAY_PERMISSION_FINISH
            /**
             * The step names do not follow the constant names: startUseNext gives the
             * finish-permission-first-open-tutorial id, while startUseExitTracked gives
             * USERGUIDE_FINISH.
             */
            fun startUseNext(): String = USERGUIDE_FINISH_PERMISSION_FIRST_OPEN_TUTORIAL
            fun startUseExitTracked(): String = USERGUIDE_FINISH
            fun partTranslateNextTracked(): String = USERGUIDE_PART_TRANSLATION_VIDEO_FINISH
            fun partTranslateNext(): String = USERGUIDE_PART_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING
            fun inputTranslateNextTracked(): String = USERGUIDE_INPUT_TRANSLATION_VIDEO_FINISH
            fun inputTranslateNext(): String = USERGUIDE_INPUT_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING
            /**
             * The Back aliases map to the SEE_LAST_VIDEO constants, which are separate event ids
             * from the Next and Finish ones.
             */
            fun inputTranslateBackTracked(): String = USERGUIDE_SEE_LAST_VIDEO_IN_INPUT_TRANSLATE
            fun inputTranslateBack(): String = USERGUIDE_SEE_LAST_VIDEO_IN_INPUT_TRANSLATE_THROUGH_SETTING
            fun allTranslateFinishTracked(): String = USERGUIDE_WHOLE_TRANSLATION_VIDEO_FINISH
            fun allTranslateFinish(): String = USERGUIDE_WHOLE_TRANSLATION_VIDEO_FINISH_THROUGH_SETTING
            fun allTranslateBackTracked(): String = USERGUIDE_SEE_LAST_VIDEO_IN_ALL_TRANSLATE
            fun allTranslateBack(): String = USERGUIDE_SEE_LAST_VIDEO_IN_ALL_TRANSLATE_THROUGH_SETTING

            // MainActivity's names: the guide opened from the drawer the first time and again,
            // and both float-ball permissions held.
            fun guideFirstOpened(): String = USERGUIDE_FIRST_OPEN_TUTORIAL_IN_SETTING_PAGE
            fun guideReopened(): String = USERGUIDE_OPEN_TUTORIAL_IN_SETTING_PAGE
            /**
             * This is consumed by DataAnalysis.logFloatBallPermissionGranted, which sends the id
             * with an empty map.
             */
            fun permissionsGranted(): String = PREMISSION_GUIDE_FINISH
        }
    }
}
