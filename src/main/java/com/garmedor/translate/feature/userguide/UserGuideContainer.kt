/*
 * Drives a six-step guide inside a LinearLayout. Steps 1 and 2 walk through granting accessibility
 * and overlay permissions, step 3 is a finish screen, and steps 4 to 6 are a looping sequence of
 * feature videos. showStep renders a step by updating the progress bar, the notice text, the video
 * and the two buttons. onClick, goBack and refreshStep decide which step comes next, based on
 * currentStep and the live permission checks from OverlayPermissionHelper. The trackingEnabled
 * flag only changes which analytics events are logged and how far back navigation reaches. The
 * host supplies a finish listener that is called from step 3 or step 6.
 */
package com.garmedor.translate.feature.userguide

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.orhanobut.logger.Logger
import com.garmedor.translate.R
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.analytics.FeatureFlags
import com.garmedor.translate.helper.OverlayPermissionHelper
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.view.ImageResSpan

class UserGuideContainer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Called when the user leaves from the finish screen (step 3) or from the last video step
     * (step 6).
     */
    interface UserGuideFinishedListener {
        fun onFinished()
    }

    private var progressView: UserGuideProgressView? = null
    private var noticeContainer: View? = null
    private var noticeText: TextView? = null
    private var videoContainer: View? = null
    private var videoPlaceholder: View? = null
    private var videoView: VideoView? = null
    private var leftButton: Button? = null
    private var rightButton: Button? = null
    private var centerLine: View? = null
    private var finishIcon: View? = null
    private var finishNoticeText: View? = null

    /**
     * Holds -1 until the first showStep call; goBack and refreshStep compare this value
     * numerically against the step constants.
     */
    private var currentStep: Int = -1 // 当前步骤

    /**
     * Playback position in milliseconds saved by pauseVideo; 0 means no position is pending, and
     * resumeVideo resets it to 0 once used.
     */
    private var savedVideoPosition: Int = 0

    private var finishedListener: UserGuideFinishedListener? = null

    /**
     * When false, permission and finish-screen clicks log nothing, guide steps log the untracked
     * event variants, and goBack stops at step 4.
     */
    private var trackingEnabled = false

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.translateapp_userguide_container, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        progressView = this.findViewById(R.id.userguide_progress_view) as UserGuideProgressView
        noticeContainer = this.findViewById(R.id.userguide_notice_tv_container)
        noticeText = this.findViewById(R.id.userguide_notice_tv) as TextView
        videoContainer = this.findViewById(R.id.videoview_container)
        videoPlaceholder = this.findViewById(R.id.videoview_placeholder_iv)
        videoView = this.findViewById(R.id.userguide_videoview) as VideoView
        leftButton = this.findViewById(R.id.left_btn) as Button
        leftButton!!.setOnClickListener(this)
        rightButton = this.findViewById(R.id.right_btn) as Button
        rightButton!!.setOnClickListener(this)
        finishIcon = this.findViewById(R.id.userguide_finish_iv)
        finishNoticeText = this.findViewById(R.id.userguide_finish_notice_tv)
        centerLine = this.findViewById(R.id.centerline)

        // Restarting playback on completion makes each guide clip loop until another step replaces
        // it.
        videoView!!.setOnCompletionListener { // 播放结束后重新播放
            // 获取管控
            videoView!!.requestFocus()
            videoView!!.start()
        }

        // The info listener is attached only while the placeholder image is still showing, so it
        // is hidden on the first rendered frame and not touched again.
        videoView!!.setOnPreparedListener { mp -> // 视频开始渲染后隐藏占位图
            if (videoPlaceholder!!.visibility == View.VISIBLE) {
                mp.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView!!.setBackgroundColor(Color.TRANSPARENT)
                        videoPlaceholder!!.visibility = View.GONE
                    }
                    // Returns true for every info code, marking each one as handled.
                    true
                }
            }
        }
    }

    /**
     * 显示某一整体过程步骤
     *
     * @param step 步骤
     */
    fun showStep(step: Int) {
        // lastStep is kept so that steps 1 and 2 restart their video and progress only when the
        // step changes; a refreshStep that redraws the same step updates only the notice and
        // button text.
        val lastStep = currentStep
        currentStep = step

        if (currentStep == STEP_ACCESS_PERMISSION) { // 步骤1
            if (lastStep != STEP_ACCESS_PERMISSION) {
                progressView!!.updateProgress(UserGuideProgressView.stageFirst)
                playVideo(R.raw.open_access_permission)
            }
            var btnTxtId = R.string.configuration_access_permission_title // 设置无障碍权限 | 下一步
            // For the button text, the same left button first opens the permission request and
            // then, once access is granted, reads "next".
            if (OverlayPermissionHelper.isAccessPermissionGranted()) { // 已开
                showNotice(R.drawable.translateapp_userguide_permission_finished_icon, R.string.userguide_access_permission_ok)
                btnTxtId = R.string.next_step // 下一步
                AppPrefs.setBooleanPref(AppPrefs.hasShownAccessPermissionHint, true)
            } else { // 未开
                showNotice(R.drawable.userguide_notice_icon, R.string.userguide_access_permission_notice)
            }
            setNoticeVisibility(View.VISIBLE)
            setFinishVisibility(View.GONE)
            updateButtons(View.VISIBLE, btnTxtId, View.GONE, -1)

        } else if (currentStep == STEP_FLOAT_PERMISSION) { // 步骤2
            if (lastStep != STEP_FLOAT_PERMISSION) {
                progressView!!.updateProgress(UserGuideProgressView.stageSecond)
                playVideo(R.raw.open_float_permission)
            }
            var btnTxtId = R.string.configuration_float_permission_title // 设置悬浮窗权限 | 完成
            if (OverlayPermissionHelper.isFloatPermissionGranted(context)) { // 已开
                showNotice(R.drawable.translateapp_userguide_permission_finished_icon, R.string.userguide_float_permission_ok)
                btnTxtId = R.string.finished // 完成
            } else { // 未开
                showNotice(R.drawable.userguide_notice_icon, R.string.userguide_float_permission_notice)
            }
            setNoticeVisibility(View.VISIBLE)
            setFinishVisibility(View.GONE)
            updateButtons(View.VISIBLE, btnTxtId, View.GONE, -1)

        } else if (currentStep == STEP_PART_TRANSLATE) { // 步骤4
            // Steps 4 to 6 have no lastStep guard, so every call restarts the clip from the
            // beginning.
            progressView!!.updateProgress(UserGuideProgressView.stageFirstAlt)
            showNotice(R.drawable.userguide_notice_icon, R.string.userguide_part_translate_notice)
            playVideo(R.raw.part_translate)
            setNoticeVisibility(View.VISIBLE)
            setFinishVisibility(View.GONE)
            // The right button is hidden here, so step 4 can only move forward through the left
            // button.
            updateButtons(View.VISIBLE, R.string.next_userguide_video, View.GONE, -1)

        } else if (currentStep == STEP_INPUT_TRANSLATE) { // 步骤5
            progressView!!.updateProgress(UserGuideProgressView.stageSecondAlt)
            showNotice(R.drawable.userguide_notice_icon, R.string.userguide_input_translate_notice)
            playVideo(R.raw.input_translate)
            setNoticeVisibility(View.VISIBLE)
            setFinishVisibility(View.GONE)
            updateButtons(View.VISIBLE, R.string.last_userguide_video, View.VISIBLE, R.string.next_userguide_video)

        } else if (currentStep == STEP_ALL_TRANSLATE) { // 步骤6
            progressView!!.updateProgress(UserGuideProgressView.stageThirdAlt)
            showNotice(R.drawable.userguide_notice_icon, R.string.userguide_all_translate_notice)
            playVideo(R.raw.all_translate)
            setNoticeVisibility(View.VISIBLE)
            setFinishVisibility(View.GONE)
            updateButtons(View.VISIBLE, R.string.last_userguide_video, View.VISIBLE, R.string.finished)

        } else if (currentStep == STEP_START_USE) { // 步骤3
            // Step 3 plays no video; the notice and video containers are hidden and the finish
            // icon and text are shown instead.
            progressView!!.updateProgress(UserGuideProgressView.stageThird)
            setNoticeVisibility(View.GONE)
            setFinishVisibility(View.VISIBLE)
            updateButtons(View.VISIBLE, R.string.useinfo_label, View.VISIBLE, R.string.start_use)
        }
    }

    /**
     * 刷新当前步骤
     */
    fun refreshStep() {
        // Accessibility is checked first; if it is missing, the guide returns to step 1 from any
        // step.
        if (!OverlayPermissionHelper.isAccessPermissionGranted()) { // 无障碍权限
            showStep(STEP_ACCESS_PERMISSION)
        } else if (!OverlayPermissionHelper.isFloatPermissionGranted(context) && currentStep != STEP_ACCESS_PERMISSION) { // 悬浮窗权限
            showStep(STEP_FLOAT_PERMISSION)
        } else if (currentStep < STEP_PART_TRANSLATE) {
            showStep(currentStep) // 刷新当前步骤
        }
    }

    private fun playVideo(resId: Int) {
        // Builds an android.resource URI from a fixed package name and the raw resource id, then
        // starts playback at once; the prepared listener hides the placeholder later.
        videoView!!.setVideoURI(Uri.parse("android.resource://language.translate.text.stylish.artfont/" + resId))
        videoView!!.start()
    }

    override fun onClick(v: View?) {
        // Any view other than the left button is handled as the right button.
        if (v!!.id == R.id.left_btn) {
            if (currentStep == STEP_ACCESS_PERMISSION) { // 步骤1
                if (OverlayPermissionHelper.isAccessPermissionGranted()) {
                    showStep(STEP_FLOAT_PERMISSION)
                    if (trackingEnabled) {
                        DataAnalysis.logRawEvent(FeatureFlags.EventKeys.accessGrantedNext())
                    }
                } else {
                    Logger.d("开始请求无障碍权限============")
                    // Requires this view's context to be an Activity, otherwise the cast throws a
                    // ClassCastException.
                    OverlayPermissionHelper.requestAccessPermission(context as Activity)
                    if (trackingEnabled) {
                        DataAnalysis.logRawEvent(FeatureFlags.EventKeys.accessRequest())
                    }
                }
            } else if (currentStep == STEP_FLOAT_PERMISSION) { // 步骤2
                if (OverlayPermissionHelper.isFloatPermissionGranted(context)) {
                    showStep(STEP_START_USE)
                    if (trackingEnabled) {
                        DataAnalysis.logRawEvent(FeatureFlags.EventKeys.floatGrantedNext())
                    }
                } else {
                    OverlayPermissionHelper.requestFloatPermission(context as Activity)
                    if (trackingEnabled) {
                        DataAnalysis.logRawEvent(FeatureFlags.EventKeys.floatRequest())
                    }
                }
            } else if (currentStep == STEP_PART_TRANSLATE) { // 步骤4
                // In steps 4 to 6, the left button moves through the videos as 4 to 5, 5 to 4 and
                // 6 to 5, and the right button moves 5 to 6 and finishes the guide from 6.
                showStep(STEP_INPUT_TRANSLATE)
                if (trackingEnabled) {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.partTranslateNextTracked())
                } else {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.partTranslateNext())
                }
            } else if (currentStep == STEP_INPUT_TRANSLATE) { // 步骤5
                showStep(STEP_PART_TRANSLATE)
                if (trackingEnabled) {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.inputTranslateBackTracked())
                } else {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.inputTranslateBack())
                }
            } else if (currentStep == STEP_ALL_TRANSLATE) { // 步骤6
                showStep(STEP_INPUT_TRANSLATE)
                if (trackingEnabled) {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.allTranslateBackTracked())
                } else {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.allTranslateBack())
                }
            } else if (currentStep == STEP_START_USE) { // 步骤3
                // Leaving the finish screen through its left button records that the launcher was
                // shown before the feature videos begin at step 4.
                UserGuideExitHelper.markLauncherShown()
                showStep(STEP_PART_TRANSLATE)
                if (trackingEnabled) {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.startUseNext())
                }
            }

        } else {
            // At step 3 the listener is called before the event is logged, so the host may already
            // be finishing when the log call runs.
            if (currentStep == STEP_START_USE) { // 步骤3
                // 退出页面
                finishedListener?.onFinished()
                if (trackingEnabled) {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.startUseExitTracked())
                }

            } else if (currentStep == STEP_INPUT_TRANSLATE) { // 步骤5
                showStep(STEP_ALL_TRANSLATE)
                if (trackingEnabled) {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.inputTranslateNextTracked())
                } else {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.inputTranslateNext())
                }
            } else if (currentStep == STEP_ALL_TRANSLATE) { // 步骤6
                // 退出页面
                finishedListener?.onFinished()
                if (trackingEnabled) {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.allTranslateFinishTracked())
                } else {
                    DataAnalysis.logRawEvent(FeatureFlags.EventKeys.allTranslateFinish())
                }
            }
        }
    }

    /**
     * 返回上一步
     *
     * return true：已处理
     */
    fun goBack(): Boolean {
        // Example: without tracking, steps 5 and 6 step back once and steps 4 or lower return
        // false; with tracking, step 4 goes back to step 3 and only step 1 or lower returns false.
        if (!trackingEnabled && currentStep <= STEP_PART_TRANSLATE) {
            return false
        } else if (trackingEnabled && currentStep <= STEP_ACCESS_PERMISSION) {
            return false // 步骤1不做处理
        } else {
            // Relies on the step numbers being consecutive, so changing the constants' order or
            // values changes back navigation.
            showStep(currentStep - 1)
            return true
        }
    }

    private fun setNoticeVisibility(visibility: Int) {
        noticeContainer!!.visibility = visibility
        videoContainer!!.visibility = visibility
    }

    private fun setFinishVisibility(visibility: Int) {
        finishIcon!!.visibility = visibility
        finishNoticeText!!.visibility = visibility
    }

    private fun updateButtons(leftVisibility: Int, leftTextId: Int, rightVisibility: Int, rightTextId: Int) {
        // The divider line appears only when both buttons are visible.
        if (leftVisibility == View.VISIBLE && rightVisibility == View.VISIBLE) {
            centerLine!!.visibility = View.VISIBLE
        } else {
            centerLine!!.visibility = View.GONE
        }
        leftButton!!.visibility = leftVisibility
        // An id of -1 keeps the button's previous text, which is how callers hide the right button
        // without changing its label.
        if (leftTextId > -1) {
            leftButton!!.setText(leftTextId)
        }
        rightButton!!.visibility = rightVisibility
        if (rightTextId > -1) {
            rightButton!!.setText(rightTextId)
        }
    }

    /**
     * 设置进度条所在步骤
     *
     * @param pStepNo 步骤号
     */
    fun setProgressStep(pStepNo: Int) {
        progressView?.setBackVisibility(pStepNo)
    }

    fun pauseVideo() {
        if (videoView!!.isPlaying) {
            videoView!!.pause()
            // The position is saved only when the video was actually playing, so pausing twice
            // does not overwrite it.
            savedVideoPosition = videoView!!.getCurrentPosition()
        }
    }

    fun resumeVideo() {
        if (!videoView!!.isPlaying) {
            // resume() reopens the video after suspend; seekTo then restores the saved position,
            // and a position of 0 means the clip restarts from its current point.
            videoView!!.resume()
            if (savedVideoPosition > 0) {
                videoView!!.seekTo(savedVideoPosition)
                savedVideoPosition = 0
            }
            videoView!!.start()
        }
    }

    fun releaseVideo() {
        if (null != videoView) {
            // Suspends the video through the VideoView but keeps the reference, so resumeVideo can
            // reopen it later.
            videoView?.suspend()
        }
    }

    fun setUserGuideFinishedListener(listener: UserGuideFinishedListener) {
        finishedListener = listener
    }

    /**
     * 设置提示文本
     *
     * @param iconResId 图标
     * @param textResId 文本
     */
    private fun showNotice(iconResId: Int, textResId: Int) {
        val sb = SpannableStringBuilder()
        // The single space is covered by the icon span, and the two spaces appended next separate
        // the icon from the text.
        sb.append(" ", ImageResSpan(context, iconResId), 1)
        sb.append("  ")
        sb.append(context.resources.getString(textResId))
        noticeText!!.text = sb
    }

    fun setTrackingEnabled(enable: Boolean) {
        trackingEnabled = enable
    }

    /**
     * The values are vars but are only read inside this class; the getters expose step 1 and step
     * 4 as starting points for callers.
     */
    companion object {
        // 步骤
        private var STEP_ACCESS_PERMISSION = 1
        private var STEP_FLOAT_PERMISSION = 2
        private var STEP_START_USE = 3
        private var STEP_PART_TRANSLATE = 4
        private var STEP_INPUT_TRANSLATE = 5
        private var STEP_ALL_TRANSLATE = 6

        fun getAccessPermissionStep(): Int {
            return STEP_ACCESS_PERMISSION
        }

        fun getPartTranslateStep(): Int {
            return STEP_PART_TRANSLATE
        }
    }
}
