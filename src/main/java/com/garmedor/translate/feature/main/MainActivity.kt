/*
 * Drives the app's main screen, which holds the source and target language pickers, a
 * floating-ball toggle, a translate / word-art tab switch, a side drawer and a first-run guide
 * overlay. onCreate builds the views, registers EventBus and two receivers, then goes through
 * requestStartupPermissions to checkGuideState, which either shows the guide or asks for
 * accessibility access. The answers come back through onActivityResult or the guide's finish
 * listener, and both of those end in enableFloatBall. The ball's on/off state lives in the
 * iv_ball_tf tag, and updateBallIcon pushes it to FloatBallController unless a local broadcast has
 * set skipBallIconUpdate. Each receiver and subscription made in onCreate is released in
 * onDestroy.
 */
package com.garmedor.translate.feature.main

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.jaeger.library.StatusBarUtil
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.helper.OverlayPermissionHelper
import com.garmedor.translate.helper.NetworkFilters
import com.garmedor.translate.helper.StateConstants
import com.garmedor.translate.helper.ObjectCache
import com.garmedor.translate.data.LanguageObject
import com.garmedor.translate.event.GenericEvent
import com.garmedor.translate.event.RefreshEvent
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.analytics.FeatureFlags.EventKeys
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translate.feature.feedback.FeedbackCompanion
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.floatball.FloatBallService
import com.garmedor.translate.feature.floatball.NetworkChangeReceiver
import com.garmedor.translate.feature.go.SystemUiGoDispatchActivity
import com.garmedor.translate.feature.push.PushMessageActivity
import com.garmedor.translate.feature.userguide.GuideLauncher
import com.garmedor.translate.feature.userguide.UserGuideContainer
import com.garmedor.translate.feature.userguide.UserGuidePageContainer
import com.garmedor.translate.feature.userguide.AudioAwareContextWrapper
import com.garmedor.translate.feature.webview.KotlinWebViewActivity
import com.garmedor.translate.service.TextRecognizeService
import com.garmedor.translate.ttad.AboutActivity
import com.garmedor.translate.ttad.BannerAdManager
import com.garmedor.translate.ttad.AdConfig
import com.garmedor.translate.ttad.RewardVideoActivity
import com.garmedor.translate.TranslateSetup
import com.garmedor.translate.utils.AppUtils
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.utils.FileCache
import com.garmedor.translate.utils.ThrottledClickListener
import com.garmedor.translatelib.util.PrefStore
import com.ly.ad.manage.Logger
import com.ly.ad.manage.PrefUtil
import com.tranlib.trans.dialog.ListPickerDialog
import com.tranlib.trans.dialog.PickerCallbacks
import kotlinx.android.synthetic.main.main_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class MainActivity : BaseAppCompatActivity() {

    private var toolbar: Toolbar? = null
    private var leftMenuList: ListView? = null

    private val tag = MainActivity::class.java.simpleName
    private var drawerLayout: DrawerLayout? = null
    private var guideContainer: UserGuidePageContainer? = null

    private var transTab: TextView? = null
    private var wordArtTab: TextView? = null
    private var transLine: ImageView? = null
    private var ysLine: ImageView? = null
    private var gameIcon: ImageView? = null
    private var gameLayout: LinearLayout? = null

    /**
     * Set only by enableFloatBall and passed as the third argument of
     * FloatBallController.setBallState. updateBallIcon clears it right after sending, so it
     * affects a single state change.
     */
    private var pendingBallOn = false
    /**
     * Cleared at the end of every updateBallIcon call, so setting it suppresses the controller
     * update for exactly one redraw.
     */
    private var skipBallIconUpdate = false

    /**
     * Shared by both language pickers. Opening either one dismisses a picker that is still
     * showing, and onStop dismisses it too.
     */
    private var languagePicker: ListPickerDialog? = null
    private var networkReceiver: NetworkChangeReceiver? = null
    private var skipBallSwitch = false
    private var fileCache: FileCache? = null
    /**
     * Filled by initAdBackground. The ll_loading click uses it to choose between openGooglePlay
     * (when true) and openWebLink (when false).
     */
    private var vidlikeInstalled = false

    /**
     * After initLayoutDirection runs, this holds a View.TEXT_DIRECTION_* value, not a layout
     * direction. It is assigned to textDirection of both language labels in initViews and in the
     * pickers.
     */
    private var layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
    /**
     * Package name checked by isPackageInstalled in initAdBackground.
     */
    private val videoAdPackage = "videodownloader.video.download.vidlike"
    /**
     * Assigned at the end of initViews. onResume and onDestroy hand it to BannerAdManager, and
     * onResume always runs after onCreate has set it.
     */
    private var bannerContainer: FrameLayout? = null

    /**
     * Handles the local ball-status broadcast. When the tag already matches
     * FloatBallController.isBallOn() nothing happens. Otherwise the icon is redrawn with
     * skipBallIconUpdate set, so updateBallIcon does not pass the state back to setBallEnabled and
     * start a loop.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The tag is a Boolean set in initViews, and onCreate calls initViews before
            // registerBallReceiver, so the tag exists before any broadcast can arrive.
            val isOn: Boolean = iv_ball_tf.tag as Boolean
            if (isOn != FloatBallController.isBallOn()) {
                skipBallIconUpdate = true
            } else {
                return
            }
            // The tag has to be written before updateBallIcon, because that method picks the icon
            // from the tag and not from its argument.
            iv_ball_tf.tag = FloatBallController.isBallOn()
            updateBallIcon(FloatBallController.isBallOn())
            skipBallSwitch = true
        }
    }

    /**
     * Order matters here. setContentView comes before any view lookup, initLayoutDirection before
     * initViews (which applies layoutDirection), and initViews before registerBallReceiver (which
     * relies on the ball tag).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(tag + "-yyy-->onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        EventBus.getDefault().register(this)
        fileCache = FileCache.get(this)
        initLayoutDirection()
        // The VIP check comes before initToolbar and initDrawer because initDrawer reads
        // TranslateApp.isAdEnabled() to decide whether menu item 5 is hidden.
        if (PrefUtil.getBoolean(this, PrefUtil.KEY_PAY_VIP)) {
            TranslateApp.setAdEnabled(false)
        }
        initToolbar()
        initDrawer()
        initViews()
        requestStartupPermissions()
        registerBallReceiver()
        // The pin-shortcut request runs only on a fresh creation. A recreation with saved state
        // does not ask again.
        if (savedInstanceState == null) {
            createShortcut()
        }
        AppPrefs.putBoolean(AppPrefs.getKeyAppLaunched(), true)
        StatusBarUtil.a(this, ContextCompat.getColor(this, R.color.colorPrimary), 0)
        checkFailReasons()

        // With VIP set, the ad container is hidden and the success badge is shown. Otherwise the
        // plain VIP badge is used.
        if (PrefUtil.getBoolean(this, PrefUtil.KEY_PAY_VIP)) {
            TranslateApp.setAdEnabled(false)
            container_adv?.visibility = View.GONE
            findViewById<View>(R.id.tv_vip_sub).setBackgroundResource(R.drawable.icon_vip_suc)
        } else {
            findViewById<View>(R.id.tv_vip_sub).setBackgroundResource(R.drawable.icon_vip)
            TranslateApp.isAdEnabled()
        }
        registerNetworkReceiver()
        // The platform limits starting background services from O onward, and this plain
        // startService call runs only below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val clipboard = Intent(this, TextRecognizeService::class.java)
            startService(clipboard)
        }

        initLayoutHooks()

    }

    fun initLayoutHooks() {
    }

    /**
     * Each stored failure reason is logged once and its key removed right away, so the next launch
     * does not report it again. Empty or missing values are skipped. The key strings are used
     * exactly as written.
     */
    fun checkFailReasons() {
        val googleReason = PrefStore.getString(this, "GoogleFaildReason")
        val microsoftReason = PrefStore.getString(this, "MicrosoftFaildReason")
        if (!TextUtils.isEmpty(googleReason)) {
            DataAnalysis.logTranslateFailReason(googleReason)
            PrefStore.remove(this, "GoogleFaildReason")
        }

        if (!TextUtils.isEmpty(microsoftReason)) {
            DataAnalysis.logTranslateFailReason(microsoftReason)
            PrefStore.remove(this, "MicrosoftFaildReason")
        }
    }


    /**
     * The receiver and its listener are created once and reused. On every network change the
     * floating ball is refreshed, whether or not the device is connected. onNetworkAvailable runs
     * only on connect and only for non-VIP users.
     */
    fun registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = NetworkChangeReceiver()
            networkReceiver!!.setOnNetWorkChangedListener(object :
                NetworkChangeReceiver.OnNetWorkChangedListener {
                override fun onNetworkChanged(isConnected: Boolean) {
                    if (isConnected) {
                        if (PrefUtil.getBoolean(
                                TranslateApp.getAppContext(),
                                PrefUtil.KEY_PAY_VIP
                            ).not()
                        ) {
                            onNetworkAvailable()
                        }
                    }
                    FloatBallService.refresh(FloatBallController.currentMode(), StateConstants.FORMAT_BOLD)
                }
            }
            )
        }
        // Registered with the activity context. onDestroy unregisters it and sets the field back
        // to null.
        val filter = NetworkFilters.intentFilter()
        registerReceiver(networkReceiver, filter)
    }

    /**
     * Example: an Arabic default locale gives LAYOUT_DIRECTION_RTL, which becomes
     * TEXT_DIRECTION_RTL. Any result other than LTR maps to RTL.
     */
    fun initLayoutDirection() {
        layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        // Turn the locale's layout direction into the matching text direction
        layoutDirection =
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) View.TEXT_DIRECTION_LTR else View.TEXT_DIRECTION_RTL
    }

    fun onNetworkAvailable() {

    }

    /**
     * Returns true for every item, so each menu selection counts as handled. Only the home item
     * has an action, which opens the drawer from the start edge.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                drawerLayout?.openDrawer(Gravity.START)
            }
        }

        return true
    }

    /**
     * Opens the store details page for this app's own package. On the GP channel the intent is
     * pinned to the store package, so no app chooser appears. A missing handler shows a toast,
     * while any other failure is only logged. The score event is tracked only after startActivity
     * returns.
     */
    private fun openGooglePlay() {
        try {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.data = uri
                if (TranslateApp.isGpChannel()) {
                    setPackage("com.android.vending")
                }
            }
            startActivity(intent)
            DataAnalysis.trackGpScore()
        } catch (anf: ActivityNotFoundException) {
            Log.e("MainActivity", "goGpScore exception1", anf)
            Toast.makeText(this, R.string.no_gp_notice, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Log.e("MainActivity", "goGpScore exception2", e)
        }
    }

    /**
     * Uses the same error handling as openGooglePlay, but sends no analytics event.
     */
    fun openWebLink() {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://link.example/app")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (anf: ActivityNotFoundException) {
            Log.e("MainActivity", "goGpScore exception1", anf)
            Toast.makeText(this, R.string.no_gp_notice, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Log.e("MainActivity", "goGpScore exception2", e)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Once the guide has been finished, every new intent asks for accessibility access again.
        // The result arrives in onActivityResult under OverlayPermissionHelper's request code.
        if (AppPrefs.getBoolean(AppPrefs.getKeyGuideFinished(), false)) {
            OverlayPermissionHelper.requestAccessibility(this)
        }
        val type: Int? = intent?.getIntExtra(TranslateApp.getTypeExtraKey(), -1);
        if (type == 2) {
        }
        // translateMode must not be null here. false selects the word-art tab, and true
        // selects the translate tab.
        val translateMode = TranslateApp.translateMode!!
        if (!translateMode) {
            switchTab(true)
        } else {
            switchTab(false)
        }
    }

    /**
     * Both request codes share the same shape: RESULT_OK turns the floating ball on, and a refusal
     * closes the activity. For the accessibility request, any result other than OK finishes. For
     * the guide, only RESULT_CANCELED finishes, and other result codes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == OverlayPermissionHelper.getRequestCode()) {
            if (resultCode == RESULT_OK) {
                Logger.d("无障碍权限申请成功")
                enableFloatBall()
            } else {
                finish()
            }
        } else if (requestCode == GuideLauncher.getRequestCode()) {

            when (resultCode) {
                RESULT_OK -> {
                    // The flag is written only when it is not already set. It is the same flag
                    // that checkGuideState and onNewIntent read.
                    if (!AppPrefs.getBoolean(AppPrefs.getKeyGuideFinished(), false)) {
                        AppPrefs.putBoolean(AppPrefs.getKeyGuideFinished(), true)
                    }
                    enableFloatBall()
                }
                RESULT_CANCELED -> finish()
            }
        }
    }

    /**
     * grantResults are not inspected, so after this activity's own request code the guide check
     * runs whether or not permissions were granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        Logger.e("请求权限获得请求码=" + requestCode)
        if (requestCode == permissionRequestCode) {
            checkGuideState()
        }
    }

    /**
     * The companion's resumed flag is set here and cleared in onStop, not in onPause. isResumed()
     * therefore stays true between pause and stop.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        if (guideContainer?.visibility == View.VISIBLE) {
            guideContainer?.resume()
        }
        DataAnalysis.onPageResume(this)
        banner_content?.startTurning()
        updatePushDot()
        TranslateSetup().onActivityResumed(this)

        // The two numbers are passed through to BannerAdManager as they are. The app-wall row's
        // visibility is recomputed on every resume, so it follows the current AdConfig.enabled
        // value.
        if (AdConfig.enabled) {
            BannerAdManager.getInstance(this, this, bannerContainer).loadAd(AdConfig.bannerAdId, 600, 500)
        }
        ll_appwall.visibility = if (AdConfig.enabled) View.VISIBLE else View.GONE

    }

    /**
     * The dot shows when any stored push message has isCheck false. An empty message list gives
     * false, which hides the dot.
     */
    fun updatePushDot() {
        val hasUnreadMessage: Boolean =
            AppPrefs.getPushMessages().any { !it.isCheck }
        iv_push_dot.visibility = if (hasUnreadMessage) View.VISIBLE else View.GONE
    }

    /**
     * Mirrors onResume: the guide pauses only while it is visible, and the banner stops turning.
     */
    override fun onPause() {
        super.onPause()
        if (guideContainer?.visibility == View.VISIBLE) {
            guideContainer?.pause()
        }
        DataAnalysis.onPagePause(this)

        banner_content?.stopTurning()
    }

    override fun onStop() {
        super.onStop()
        resumed = false
        // Closes whichever language picker is open, so it does not stay attached to a stopped
        // activity. Its dismiss listener then re-enables the row that opened it.
        if (languagePicker != null && languagePicker!!.isShowing) {
            languagePicker!!.dismiss()
        }
    }

    /**
     * Back is always consumed. It goes first to a visible guide, then closes an open drawer, and
     * otherwise moves the whole task to the back instead of finishing, so the activity stays
     * alive. Other keys fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guideContainer?.visibility == View.VISIBLE) {
                guideContainer?.handleBack()
            } else {
                if (drawerLayout!!.isDrawerOpen(Gravity.START)) {
                    drawerLayout?.closeDrawers()
                } else {
                    moveTaskToBack(true)

                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Undoes what onCreate set up: the local ball receiver, the EventBus registration and the
     * network receiver. The network field is nulled so a later call to registerNetworkReceiver
     * would build a new receiver.
     */
    override fun onDestroy() {
        Logger.d(tag + "-->onDestroy()")
        super.onDestroy()
        guideContainer?.release()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        EventBus.getDefault().unregister(this)
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver)
            networkReceiver = null
        }
        BannerAdManager.getInstance(this, this, bannerContainer).destroy()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The incoming context is passed to the wrapper twice, once for each constructor argument.
        super.attachBaseContext(AudioAwareContextWrapper(newBase, newBase))
    }

    /**
     * True selects word art and false selects translate. The word-art fragment is looked up by its
     * class simple name, so repeated calls reuse one instance: it is shown if it exists and added
     * under that tag if not. Selecting translate only hides the fragment, which keeps its state.
     * commitAllowingStateLoss lets this run after state has been saved, as it can from
     * onNewIntent, without throwing.
     */
    fun switchTab(wordArtTabSelected: Boolean) {
        if (wordArtTabSelected) {
            transTab?.setTextColor(resources.getColor(R.color.tab_unselected))
            wordArtTab?.setTextColor(resources.getColor(R.color.black))
            transLine?.visibility = View.GONE
            ysLine?.visibility = View.VISIBLE
        } else {
            transTab?.setTextColor(resources.getColor(R.color.black))
            wordArtTab?.setTextColor(resources.getColor(R.color.tab_unselected))
            transLine?.visibility = View.VISIBLE
            ysLine?.visibility = View.GONE
        }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (wordArtTabSelected) {
            val ysFrag =
                fm.findFragmentByTag(ArtWordFragment::class.java.simpleName)
            if (ysFrag != null) {
                ft.show(ysFrag)
                ft.commitAllowingStateLoss()
            } else {
                ft.add(R.id.container_content, ArtWordFragment.newInstance(), ArtWordFragment::class.java.simpleName)
                ft.commitAllowingStateLoss()
            }
        } else {
            val frag =
                fm.findFragmentByTag(ArtWordFragment::class.java.simpleName)
            if (frag != null) {
                ft.hide(frag)
                ft.commitAllowingStateLoss()
            }
        }
    }

    private fun initViews() {
        // Rebuilds the stored source code from the stored source name through languageMap, so the
        // code agrees with the name shown on screen.
        val lan = AppPrefs.getSourceLanguageName()
        val short = LanguageObject.languageMap.get(lan).toString();
        AppPrefs.setSourceLanguageCode(short)
        rl_your_lan.setOnClickListener(ThrottledClickListener {
            showSourceLanguagePicker()
        })

        rl_other_lan.setOnClickListener(ThrottledClickListener {
            showTargetLanguagePicker()
        })

        tv_yours_lan.text = AppPrefs.getSourceLanguageName()
        tv_yours_lan.textDirection = layoutDirection
        tv_others_lan.text = AppPrefs.getTargetLanguageName()
        tv_others_lan.textDirection = layoutDirection
        // The tag is seeded before updateBallIcon because that method reads it. With
        // skipBallIconUpdate still false, this first call also sends the current state back to
        // FloatBallController with pendingBallOn false.
        iv_ball_tf.tag = FloatBallController.isBallOn()
        updateBallIcon(FloatBallController.isBallOn())

        // With support and permission present, the tag is flipped and updateBallIcon sends the new
        // state. Example: tag true becomes false, the icon changes to trans_off and setBallState
        // gets false. Without them, the guide is shown in place of the main screen.
        iv_ball_tf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val hasAllPermission = OverlayPermissionHelper.hasPermission(this@MainActivity)
                if (OverlayPermissionHelper.isSupported() && hasAllPermission) {
                    val isOn: Boolean = iv_ball_tf.tag as Boolean
                    iv_ball_tf.tag = if (isOn) false else true
                    updateBallIcon(if (isOn) false else true)
                } else {
                    setMainVisible(true)
                    guideContainer?.showGuide(true)
                }
            }
        })

        initAdBackground()

        ll_loading.visibility = View.VISIBLE
        ll_loading.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Acts only on the GP channel with ads enabled. When the checked package is
                // installed it opens this app's own store page, otherwise the web link.
                if (TranslateApp.isGpChannel() && TranslateApp.isAdEnabled()) {
                    if (vidlikeInstalled) {
                        openGooglePlay()
                    } else {
                        openWebLink()
                    }
                }
            }
        })
        // Swaps the names shown on screen, writes them back, then swaps the codes through two
        // temporaries. Example: source English/en and target French/fr become source French/fr and
        // target English/en. Both new codes are tracked.
        iv_change_arrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tv_yours_lan.text = AppPrefs.getTargetLanguageName()
                tv_others_lan.text = AppPrefs.getSourceLanguageName()
                ObjectCache.onLanguageChanged()
                AppPrefs.setTargetLanguageName(tv_others_lan.text.toString())
                AppPrefs.setSourceLanguageName(tv_yours_lan.text.toString())

                val src = AppPrefs.getSourceLanguageCode()
                val dest = AppPrefs.getTargetLanguageCode()

                AppPrefs.setSourceLanguageCode(dest)
                DataAnalysis.trackLanguageInUse(dest)
                AppPrefs.setTargetLanguageCode(src)
                DataAnalysis.trackInputTargetLanguage(src)
            }

        })
        transLine = findViewById(R.id.iv_trans_line)
        ysLine = findViewById(R.id.iv_ysz_line)


        transTab = findViewById(R.id.tab_trans)
        val tabTransLayout =
            findViewById<FrameLayout>(R.id.tab_content_trans)
        // Sets the same colours and underline that switchTab(false) sets, then calls switchTab to
        // hide the word-art fragment.
        tabTransLayout?.setOnClickListener {
            transTab?.setTextColor(resources.getColor(R.color.black))
            wordArtTab?.setTextColor(resources.getColor(R.color.tab_unselected))
            transLine?.visibility = View.VISIBLE
            ysLine?.visibility = View.GONE
            switchTab(false)
            DataAnalysis.logTranslateTabClick()
        }
        wordArtTab = findViewById(R.id.tab_wordart)
        // The "new" marker stays visible until the word-art tab is clicked once. That click calls
        // markWordArtTipShown and hides the marker for the current screen.
        val showWordText = AppPrefs.shouldShowWordArtTip()
        findViewById<View>(R.id.iv_tip_word_new).visibility = if (showWordText) View.VISIBLE else View.GONE

        val tabYsLayout =
            findViewById<FrameLayout>(R.id.tab_content_wordart)
        tabYsLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppPrefs.markWordArtTipShown()
                findViewById<View>(R.id.iv_tip_word_new).visibility = View.GONE
                transTab?.setTextColor(resources.getColor(R.color.tab_unselected))
                wordArtTab?.setTextColor(resources.getColor(R.color.black))
                transLine?.visibility = View.GONE
                ysLine?.visibility = View.VISIBLE
                switchTab(true)
                DataAnalysis.logWordArtTabClick()
            }
        })

        initGuide()

        if (TranslateApp.isGpChannel()) {
            container_tab.visibility = View.VISIBLE
            transLayout.setBackgroundColor(resources.getColor(R.color.white))
            iv_change_arrow.setImageResource(R.drawable.change_arrow)
        } else {
            container_tab.visibility = View.VISIBLE
            transLayout.setBackgroundColor(resources.getColor(R.color.white))
            iv_change_arrow.setImageResource(R.drawable.change_arrow)
        }

        gameIcon = findViewById(R.id.iv_game)

        gameLayout = findViewById(R.id.ll_game)
        // Tapping the game row opens KotlinWebViewActivity.
        findViewById<View>(R.id.ll_game).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
               KotlinWebViewActivity.start(this@MainActivity)
            }

        })

        bannerContainer = findViewById(R.id.banner_container)

    }

    /**
     * The icon follows the tag, while the controller receives isOn. Every caller sets the tag to
     * the same value first, so the two agree. Unless the broadcast receiver has set the skip flag,
     * the state and pendingBallOn go to FloatBallController, and then pendingBallOn is cleared.
     * The skip flag is reset on every call.
     */
    private fun updateBallIcon(isOn: Boolean) {
        val isBallOn: Boolean = iv_ball_tf.tag as Boolean

        if (isBallOn) {
            iv_ball_tf.setImageResource(R.drawable.trans_on)
        } else {
            iv_ball_tf.setImageResource(R.drawable.trans_off)
        }
        if (!skipBallIconUpdate) {
            FloatBallController.setBallState(this, isOn, pendingBallOn)
            pendingBallOn = false
        }
        skipBallIconUpdate = false
    }

    private fun showSourceLanguagePicker() {
        // The row stays disabled until the dialog's dismiss listener runs, which blocks a second
        // picker from a quick double tap.
        rl_your_lan.isEnabled = false
        val lang = AppPrefs.getSourceLanguageName()
        val result = LanguageObject.languageMap.keys.toList()

        if (languagePicker != null && languagePicker!!.isShowing) languagePicker!!.dismiss()
        languagePicker = ListPickerDialog.show(this, result, getString(R.string.target_language), lang, object : PickerCallbacks.PickerListener<String> {
            // Unlike the target picker, this updates the name, code, cache and analytics even when
            // the language already selected is picked again. The code is looked up in languageMap
            // from the chosen name.
            override fun onItemPicked(position: Int, data: String) {
                tv_yours_lan.text = data
                tv_yours_lan.textDirection = layoutDirection
                ObjectCache.onLanguageChanged()
                AppPrefs.setSourceLanguageName(data)
                Logger.d("我使用的语言===" + data)
                val szShort: String = LanguageObject.languageMap.get(data).toString()
                AppPrefs.setSourceLanguageCode(szShort)
                Logger.d("我使用的语言缩写===" + szShort)
                DataAnalysis.trackLanguageInUse(szShort)
            }
        })
        languagePicker!!.setOnDismissListener { rl_your_lan.setEnabled(true) }
    }

    private fun showTargetLanguagePicker() {
        rl_other_lan.isEnabled = false
        // The current target name is captured when the dialog opens and compared in onItemPicked,
        // so picking the same language changes nothing.
        val b: String = AppPrefs.getTargetLanguageName()
        val result = LanguageObject.languageMap.keys.toList()
        if (languagePicker != null && languagePicker!!.isShowing) languagePicker!!.dismiss()
        languagePicker = ListPickerDialog.show(this, result, getString(R.string.select_language_to_send_dialog_title), b,
            object : PickerCallbacks.PickerListener<String> {
                override fun onItemPicked(position: Int, data: String) {
                    //代表选择的语言
                    if (b != data) {
                        tv_others_lan.text = data
                        tv_others_lan.textDirection = layoutDirection
                        ObjectCache.onLanguageChanged()
                        AppPrefs.setTargetLanguageName(data)
                        val szShort: String = LanguageObject.languageMap.get(data).toString()
                        AppPrefs.setTargetLanguageCode(szShort)
                        // After a real change the floating ball is refreshed through the service's
                        // controller, if one exists, so it uses the new target language.
                        val floatBall: FloatBallController? = FloatBallService.getController()
                        floatBall?.refreshBall()
                        DataAnalysis.trackInputTargetLanguage(szShort)
                    }
                }
            })
        languagePicker!!.setOnDismissListener { rl_other_lan.setEnabled(true) }
    }


    /**
     * Does nothing when the controller already reports the ball as on. Otherwise it sets
     * pendingBallOn and the tag to true, so updateBallIcon shows trans_on and calls
     * setBallState(this, true, true). pendingBallOn is then cleared again.
     */
    private fun enableFloatBall() {
        val isOn: Boolean =
            FloatBallController.isBallOn()
        if (!isOn) {
            pendingBallOn = true
            iv_ball_tf.tag = true
            updateBallIcon(true)
        }
    }

    /**
     * Runs on the main thread. Type 1 controls the banner carousel: data true stops it, while
     * false or null starts it. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GenericEvent<Boolean?>) {
        if (event.getType() == 1) {
            if (event.getData() == true) {
                banner_content.stopTurning()
            } else {
                banner_content.startTurning()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: RefreshEvent) {
        updatePushDot()
    }

    /**
     * When permissions are in the list, they are requested under permissionRequestCode, and
     * onRequestPermissionsResult continues with checkGuideState. When none are, checkGuideState
     * runs directly.
     */
    private fun requestStartupPermissions() {
        if (AppUtils.isAndroidL()) {
            checkGuideState()
        } else {
            val strengthPermissions: ArrayList<String> = ArrayList<String>()
            if (!strengthPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(
                    this,
                    strengthPermissions.toTypedArray(),
                    permissionRequestCode
                )
            } else {
                checkGuideState()
            }
        }
    }

    /**
     * After the guide is finished, the main screen shows and accessibility access is requested,
     * with the answer arriving in onActivityResult. Before that, the guide overlay is shown in
     * place of the main screen.
     */
    private fun checkGuideState() {
        val finished: Boolean =
            AppPrefs.getBoolean(AppPrefs.getKeyGuideFinished(), false)
        if (finished) {
            setMainVisible(false)
            OverlayPermissionHelper.requestAccessibility(this)
        } else {
            setMainVisible(true)
            guideContainer?.showGuide(true)
        }
    }

    /**
     * The parameter means "show the guide". The main container and the guide are never visible
     * together. Each switch back to the main screen logs the permission-granted event again, as
     * long as support and permission are both present.
     */
    private fun setMainVisible(guideVisible: Boolean) {
        if (guideVisible) {
            main_container.visibility = View.GONE
            guideContainer?.visibility = View.VISIBLE
        } else {
            main_container.visibility = View.VISIBLE
            guideContainer?.visibility = View.GONE
            if (OverlayPermissionHelper.isSupported() && OverlayPermissionHelper.hasPermission(TranslateApp.getAppContext())) {
                DataAnalysis.logFloatBallPermissionGranted()
            }
        }
    }

    /**
     * Connects the guide's finish callback to finishGuide.
     */
    private fun initGuide() {
        guideContainer = findViewById<UserGuidePageContainer>(R.id.guide_container)
        val listener: UserGuideContainer.UserGuideFinishedListener = object : UserGuideContainer.UserGuideFinishedListener {
            override fun onFinished() {
                finishGuide()
            }
        }
        guideContainer?.setUserGuideFinishedListener(listener)
    }

    /**
     * Marks the guide finished, turns the ball on and shows the main screen at once. Hiding and
     * releasing the guide are posted to the main looper, so they run after the current callback
     * returns, and they are skipped if the activity is destroyed in between.
     */
    private fun finishGuide() {
        val finished: Boolean = AppPrefs.getBoolean(
            AppPrefs.getKeyGuideFinished(),
            false
        )
        if (!finished) {
            AppPrefs.putBoolean(AppPrefs.getKeyGuideFinished(), true)
        }
        enableFloatBall()
        setMainVisible(false)
        Handler().post {
            if (!this@MainActivity.isDestroyed) {
                guideContainer?.hide()
                guideContainer?.release()
            }
        }
    }

    private fun initDrawer() {
        drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout?
        leftMenuList = findViewById<View>(R.id.lv_left_menu) as ListView?

        val mDrawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }
        }
        drawerLayout?.setDrawerListener(mDrawerToggle)
        val drawerMenuAdapter = DrawerMenuAdapter(this)

        // Item 5 is hidden only on the GP channel with ads disabled. Example: GP with ads on shows
        // it, GP with ads off hides it, and any other channel shows it.
        drawerMenuAdapter.getMenuItem(5).hidden =
            if (TranslateApp.isAdEnabled() || !TranslateApp.isGpChannel()) false else true
        // On channels other than GP, items 0, 3, 6 and 7 are hidden as well.
        if (TranslateApp.isGpChannel() == false) {
            drawerMenuAdapter.getMenuItem(0).hidden = true
            drawerMenuAdapter.getMenuItem(3).hidden = true
            drawerMenuAdapter.getMenuItem(6).hidden = true
            drawerMenuAdapter.getMenuItem(7).hidden = true
        }
        leftMenuList?.adapter = drawerMenuAdapter

        leftMenuList?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (position == 0) {
                    AppPrefs.recordMenuClick()
                } else if (position == 1) {
                    // Position 1 reopens the guide. The first time, it sets the guide-shown flag
                    // and logs the first-open event. Every later time it logs the reopen event.
                    GuideLauncher.start(this@MainActivity, false)
                    if (AppPrefs.getBoolean(AppPrefs.getKeyGuideShown(), false)) {
                        DataAnalysis.logRawEvent(EventKeys.guideReopened())
                    } else {
                        AppPrefs.putBoolean(AppPrefs.getKeyGuideShown(), true)
                        DataAnalysis.logRawEvent(EventKeys.guideFirstOpened())
                    }
                } else if (position == 2) {
                    FeedbackCompanion.startFeedback(this@MainActivity)
                } else if (position == 3) {
                    //跳转到gp
                    openGooglePlay()
                } else if (position == 4) {
                    shareApp()
                } else if (position == 5) {
                    KotlinWebViewActivity.start(this)
                } else if (position == 6) {
                    // Position 6 clears the "more" dot in three places (the view, the preference
                    // and the adapter item) before it opens the web link.
                    iv_dot_more.visibility = View.GONE
                    AppPrefs.hideMoreDot()
                    drawerMenuAdapter.getMenuItem(6).showDot = false
                    drawerMenuAdapter.notifyDataSetChanged()

                    openWebLink()
                    DataAnalysis.logMoreApps()
                } else if (position == 7) {
                    try {
                        // Any failure here, including a missing handler for the returned URL, is
                        // caught and printed.
                        val faceBookUrl: String = getFacebookUrl(this@MainActivity)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(faceBookUrl))
                        this.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        println("MainActivity fackbook: $e")
                    }
                } else if (position == 8) {
                    startActivity(Intent(this@MainActivity, AboutActivity::class.java))
                }
            }
    }

    /**
     * Returns the web URL unless the package passed to getApplicationInfo is installed. In that
     * case it returns an app scheme URL built from facebookId. A missing package throws
     * NameNotFoundException, which leaves the web URL in place.
     */
    private fun getFacebookUrl(context: Context): String {
        val FACEBOOK_URL: String = "https://social.example/translator"
        val facebookId: String = "FACEBOOK_PAGE_ID"
        var resultUrl: String = FACEBOOK_URL
        try {
            val packageManager: PackageManager = context.packageManager
            val applicationInfo: ApplicationInfo =
                packageManager.getApplicationInfo("com.facebook.katana", 8192)
            resultUrl = "fb://page/$facebookId"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return resultUrl
    }

    private fun initToolbar() {
        toolbar = findViewById<View>(language.translate.text.stylish.artfont.R.id.toolbar) as Toolbar?
        if (toolbar != null) {
            toolbar!!.setTitle("")
            toolbar!!.setTitleTextColor(-0x1)
            this.setSupportActionBar(toolbar!!)

            // The app-wall button is shown only when AdConfig.enabled is true and opens
            // RewardVideoActivity. onResume updates the same view's visibility again.
            val t = toolbar!!.findViewById<View>(language.translate.text.stylish.artfont.R.id.ll_appwall)
            t.visibility = if (AdConfig.enabled) View.VISIBLE else View.GONE
            t.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(
                        Intent(
                            this@MainActivity,
                            RewardVideoActivity::class.java
                        )
                    )
                }
            })
        }

        // The drawer button toggles the drawer from the start edge, closing it when open and
        // opening it otherwise.
        toolbar!!.findViewById<View>(R.id.iv_drawer)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (drawerLayout!!.isDrawerOpen(Gravity.START)) {
                        drawerLayout!!.closeDrawers()
                    } else {
                        drawerLayout!!.openDrawer(Gravity.START)
                    }
                }
            })


        val actionBar: ActionBar? = supportActionBar

        val curUsage = AppPrefs.getUsageCount()
        val needUpdate = AppPrefs.isUpdateNeeded()

        // The push container opens PushMessageActivity using the tapped view's context.
        findViewById<View>(R.id.container_push).setOnClickListener { PushMessageActivity.start(it.context) }
    }

    /**
     * Shares a plain-text message through a system chooser. The share event is tracked once the
     * chooser has been started.
     */
    private fun shareApp() {
        var intent: Intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_friends_cn))
        intent.setType("text/plain")
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
        DataAnalysis.trackShare()
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this process with the
     * companion's action are delivered. getBallStatusAction() gives senders that action. The
     * receiver is removed in onDestroy.
     */
    private fun registerBallReceiver() {
        val filter = IntentFilter()
        filter.addAction(ballStatusActionValue)
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter)
    }

    /**
     * Runs only when the launch intent carries the create-shortcut extra and the launcher supports
     * pinning. The shortcut opens MainActivity with ACTION_VIEW under the shared shortcut id. The
     * callback is null, so no result comes back, and any exception is only printed.
     */
    private fun createShortcut() {
        try {
            val launchIntent = intent
            if (launchIntent.getBooleanExtra(SystemUiGoDispatchActivity.getExtraCreateShortcut(), false)
                && ShortcutManagerCompat.isRequestPinShortcutSupported(this)
            ) {
                val shortcutIntent = Intent(this, MainActivity::class.java)
                shortcutIntent.action = Intent.ACTION_VIEW
                val shortcutId = SystemUiGoDispatchActivity.getShortcutId()
                val shortcut =
                    ShortcutInfoCompat.Builder(this, shortcutId)
                        .setIcon(
                            IconCompat.createWithResource(
                                this,
                                R.drawable.ic_launcher
                            )
                        )
                        .setShortLabel(getString(R.string.app_name))
                        .setIntent(shortcutIntent)
                        .build()
                ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets vidlikeInstalled for the ll_loading click. The ad background image is changed only when
     * the package is not installed.
     */
    private fun initAdBackground() {
        vidlikeInstalled = isPackageInstalled(applicationContext, videoAdPackage)
        if (!vidlikeInstalled) {
            iv_ad_bg.setImageResource(R.drawable.ad_vidlike)
        }
        Logger.d("SnapTrans", "yyy=== initAdBg hasInstalledVid:" + vidlikeInstalled)
    }

    /**
     * An empty name returns false without a lookup. Otherwise the result is true when
     * getApplicationInfo succeeds and false when it throws NameNotFoundException.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        var ret = false
        if (TextUtils.isEmpty(packageName)) {
            return ret
        }
        try {
            val packageManager = context.packageManager
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            ret = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * These fields are static, so every MainActivity instance shares them. resumed is set in
     * onResume and cleared in onStop, and isResumed() exposes it to other classes.
     */
    companion object {
        private var resumed = false

        fun isResumed(): Boolean {
            return resumed
        }

        /**
         * This request code has to match the check in onRequestPermissionsResult, which continues
         * the startup flow.
         */
        private var permissionRequestCode = 2

        /**
         * The action registerBallReceiver filters on. Broadcasters obtain it through
         * getBallStatusAction().
         */
        private var ballStatusActionValue =
            "language.translate.text.stylish.artfont.changeFloatBallStatus"

        fun getBallStatusAction(): String {
            return ballStatusActionValue
        }

    }

}
