/*
 * Sets up the process when the application starts. It runs setup and logging, publishes itself in
 * static fields and starts a background thread for feature, database, float ball and analytics
 * initialization. It then starts the notification service, registers activity callbacks and loads
 * ad settings. The companion object holds process-wide mode and ad flags that other code reads and
 * writes directly.
 */
package com.garmedor.translate

import android.app.Application
import android.content.Context
import android.content.Intent
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.garmedor.translate.setup.AppSetup
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.startup.FeatureInitializer
import com.garmedor.translate.service.NoficationService
import com.garmedor.translate.ttad.AdConfig
import com.garmedor.translatelib.db.TranslateDb
import com.ly.ad.manage.PrefUtil
import com.umeng.commonsdk.UMConfigure

class TranslateApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppSetup.getInstance().setup(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        application = this
        instance = this
        appContext = this
        // This thread runs alongside the rest of onCreate and nothing waits for it, so the service
        // and ads may start before the database is initialized.
        Thread {
            FeatureInitializer.initialize(this)
            TranslateDb.init(this)
            FloatBallController.refresh()
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        }.start()

        startService(Intent(this, NoficationService::class.java))
        registerActivityLifecycleCallbacks(TranslateSetup())
        initAds()
    }

    fun initAds() {
        val onoff = PrefUtil.getInt(this, PrefUtil.KEY_ad_on_off)
        val ver = PrefUtil.getInt(this, PrefUtil.KEY_ad_version)
        // Ads turn on only when the switch is exactly 1 and the version is at least 7; for
        // example, on/off 1 with version 6 leaves them off.
        if(onoff == 1 && 7 <= ver) {
            AdConfig.enabled = true
        } else {
            AdConfig.enabled = false
        }
        // Each id falls back to the value AdConfig already holds, so a missing preference keeps
        // the built-in id; AdConfig.init runs only after all four are set.
        AdConfig.appId = PrefUtil.getString(this, PrefUtil.KEY_ad_app_id, AdConfig.appId)
        AdConfig.splashId = PrefUtil.getString(this, PrefUtil.KEY_ad_splash_id, AdConfig.splashId)
        AdConfig.nativeId = PrefUtil.getString(this, PrefUtil.KEY_ad_native_id, AdConfig.nativeId)
        AdConfig.rewardVideoId = PrefUtil.getString(this, PrefUtil.KEY_ad_reward_video_id, AdConfig.rewardVideoId)
        AdConfig.init(this)
    }

    companion object {
        private val DEBUG = false
        lateinit var application: TranslateApp
        var adEnabled = true
        // true while the float ball's EditText use translates; false turns word art on.
        var translateMode: Boolean? = true
        // The art-word kind (2 letters, 3 numbers, 4 symbols).
        var artWordKind: Int? = 2
        var adReady = true
        // The index of the style picked on the Art word tab.
        var styleIndex: Int = 0

        val isDebug: Boolean
            get() = DEBUG

        @JvmField var instance: TranslateApp? = null
        @JvmField var appContext: Context? = null
        /**
         * Reading application before onCreate assigns it throws, since it is lateinit.
         */
        fun getInstance(): TranslateApp = application
        fun getAppContext(): Context = application

        fun setAdFlag() { adReady = true }

        val isAdReady: Boolean get() = adReady
        /**
         * Renamed for the JVM because the isAdReady property getter already takes that name; the
         * setters below are renamed for the same reason, to avoid clashing with the properties'
         * own setters.
         */
        @JvmName("adReadyNow") fun isAdReady() = adReady
        @JvmName("changeAdReady") fun setAdReady(ready: Boolean) { adReady = ready }
        fun isAdEnabled() = adEnabled
        @JvmName("changeAdEnabled") fun setAdEnabled(enabled: Boolean) { adEnabled = enabled }

        private const val TRANSLATE_PACKAGE = "language.translate.text.xtranslate"
        private const val STYLISH_PACKAGE = "language.translate.stylish.text"
        private const val BALL_ACTION = "BALL_ACTION"

        // MainActivity's names: the Play channel is every package but the two other builds named
        // above; the extra key its intents carry a type under.
        fun isGpChannel() = application.packageName != TRANSLATE_PACKAGE && application.packageName != STYLISH_PACKAGE
        fun getTypeExtraKey() = BALL_ACTION
    }
}
