/*
 * Hosts the usage guide as a UserGuidePageContainer and forwards the activity's resume, pause,
 * back and destroy events to it. When the container reports that it has finished, the activity
 * closes with RESULT_OK through UserGuideExitHelper. The base context is wrapped so that audio
 * service lookups go through the application context.
 */
package com.garmedor.translate.feature.userguide

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.garmedor.translate.R
import com.garmedor.translate.feature.base.BaseActivity

/**
 * 应用使用指引
 */
class TranslateAppUserGuideActivity : BaseActivity() {

    private var pageContainer: UserGuidePageContainer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.translateapp_userguide_activity)

        setupPageContainer()
    }

    override fun onResume() {
        super.onResume()
        pageContainer?.dismissGuide()
    }

    override fun onPause() {
        super.onPause()
        pageContainer?.pauseGuide()
    }

    /**
     * super is not called, so back presses never finish the activity directly; the container
     * decides what happens.
     */
    override fun onBackPressed() {
        pageContainer?.exitGuide()
    }

    override fun onDestroy() {
        super.onDestroy()
        pageContainer?.restartGuide()
    }

    override fun attachBaseContext(base: Context?) {
        // The same context is passed as both arguments; only the second one becomes the wrapper's
        // base.
        super.attachBaseContext(AudioAwareContextWrapper(base, base))
    }

    private fun setupPageContainer() {
        pageContainer = this.findViewById(R.id.container) as UserGuidePageContainer
        pageContainer?.setUserGuideFinishedListener(object : UserGuideContainer.UserGuideFinishedListener {
            override fun onFinished() {
                UserGuideExitHelper.finishWithResult(this@TranslateAppUserGuideActivity, Activity.RESULT_OK)
            }
        })
        // Presentation is switched off before the activity's first resume reaches the container.
        pageContainer?.setPresentationShown(false)
    }
}
