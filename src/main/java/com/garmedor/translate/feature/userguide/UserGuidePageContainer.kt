/*
 * Hosts the presentation panel and the step-by-step guide in one inflated layout, showing one at a
 * time and forwarding lifecycle and back events to the guide. Child views are found in
 * onFinishInflate and most methods dereference them with !!, so that must run before any public
 * call. showGuide picks the starting panel, the start button moves from presentation to guide, and
 * exitGuide lets the guide consume back presses before finishing the activity.
 */
package com.garmedor.translate.feature.userguide

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.garmedor.translate.R
import com.garmedor.translate.feature.analytics.FeatureFlags
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translatelib.util.PrefStore

class UserGuidePageContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var userGuideContainer: UserGuideContainer? = null
    private var presentationContainer: View?=null
    private var startUseButton: View?=null
    /**
     * Stays null when the context is not itself an Activity, such as a ContextWrapper; exitGuide
     * then stops after goBack.
     */
    private var activity:Activity? = null
    private var presentationShown = false

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.user_guide_page_container, this, true)
        val c = context
        if (c is Activity) {
            activity = c
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        presentationContainer = findViewById(R.id.presentation_container)

        startUseButton = findViewById(R.id.start_use_btn)
        startUseButton!!.setOnClickListener {
            presentationContainer!!.visibility = GONE
            userGuideContainer!!.visibility = VISIBLE
            userGuideContainer!!.showStep(UserGuideContainer.getAccessPermissionStep())

            DataAnalysis.logRawEvent(FeatureFlags.EventKeys.startUse())
            PrefStore.putString(context, "isNetWorkFlag", "isNetWorkFlag")
        }

        // Assigned after the click listener above, which reads it only at click time. The cast
        // throws if this id holds another view type.
        userGuideContainer = findViewById<View>(R.id.userguide_container) as UserGuideContainer
    }

    /**
     * With true the presentation shows, tracking is on and progress step 4 is set; with false the
     * guide opens at the part-translate step, tracking off, progress step 0.
     */
    fun setPresentationShown(presentationShown: Boolean) {
        this.presentationShown =presentationShown
        userGuideContainer?.setTrackingEnabled(this.presentationShown)
        if (this.presentationShown) {
            presentationContainer!!.visibility = VISIBLE
            userGuideContainer!!.visibility = GONE
        } else {
            presentationContainer!!.visibility = GONE
            userGuideContainer!!.visibility = VISIBLE
            userGuideContainer!!.showStep(UserGuideContainer.getPartTranslateStep())
        }

        userGuideContainer!!.setProgressStep(if (this.presentationShown) 4 else 0)
    }


    fun setUserGuideFinishedListener(listener: UserGuideContainer.UserGuideFinishedListener) {
        userGuideContainer?.setUserGuideFinishedListener(listener)
    }

    fun dismissGuide() {
        // Runs only while the guide is on screen, not behind the presentation.
        if (userGuideContainer!!.visibility == VISIBLE) {
            userGuideContainer!!.refreshStep()
            userGuideContainer!!.resumeVideo()
        }
    }

    fun pauseGuide() {
        if (userGuideContainer!!.visibility == VISIBLE) {
            userGuideContainer!!.pauseVideo()
        }
    }

    fun exitGuide() {
        // A true result means the guide consumed the press, so the activity stays open.
        if (userGuideContainer!!.goBack()) {
            return
        }
        if (activity == null) {
            return
        }
        // After the presentation the activity finishes without a result; otherwise it finishes
        // with result code 1 and an empty Intent.
        if (presentationShown) {
            activity?.finish()
        } else {
            UserGuideExitHelper.finishWithResult(activity!!, 1)
        }
    }


    fun restartGuide() {
        userGuideContainer?.releaseVideo()
    }

    // The names MainActivity calls these by.
    fun showGuide(presentationShown: Boolean) = setPresentationShown(presentationShown)
    fun resume() = dismissGuide()
    fun pause() = pauseGuide()
    fun handleBack() = exitGuide()
    /**
     * Only hides this view; the guide's video is neither paused nor released here.
     */
    fun hide() {
        visibility = GONE
    }
    fun release() = restartGuide()
}
