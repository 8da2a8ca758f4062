/*
 * Drives the home screen: two language rows that open a search screen and store the picked
 * language, a swap arrow, a floating-ball switch and an ad area. The ball switch keeps its on/off
 * state in the tag of iv_ball_tf. Toggles, permission results, guide results and language-change
 * broadcasts each set that tag and then call updateBallView. That method redraws the icon and,
 * unless suppressToggle is set, pushes the state to FloatBallController. EventBus is registered in
 * onAttach and released in onDestroy, along with the local and network receivers. Language choices
 * come back through onActivityResult and go into AppPrefs as a name plus a code looked up in
 * LanguageObject.languageMap.
 */
package com.garmedor.translate.feature.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.data.LanguageObject
import com.garmedor.translate.event.BallOffEvent
import com.garmedor.translate.event.FloatBallClosedEvent
import com.garmedor.translate.event.ToggleBallEvent
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.floatball.FloatBallService
import com.garmedor.translate.feature.floatball.NetworkChangeReceiver
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.feature.search.SearchActivity
import com.garmedor.translate.feature.userguide.AuthorityGuideDialog
import com.garmedor.translate.feature.userguide.TeachingDialog
import com.garmedor.translate.feature.userguide.UserGuideExitHelper
import com.garmedor.translate.feature.webview.KotlinWebViewActivity
import com.garmedor.translate.helper.NetworkFilters
import com.garmedor.translate.helper.ObjectCache
import com.garmedor.translate.helper.OverlayPermissionHelper
import com.garmedor.translate.helper.StateConstants
import com.garmedor.translate.mvp.BaseFragmentTemp
import com.garmedor.translate.service.TextRecognizeService
import com.garmedor.translate.ttad.AdConfig
import com.garmedor.translate.ttad.BannerAdManager
import com.garmedor.translate.ttad.RewardVideoActivity
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.utils.FileCache
import com.garmedor.translate.utils.PrefsHelper
import com.garmedor.translate.utils.ThrottledClickListener
import com.garmedor.translate.utils.UpdateChecker
import com.garmedor.translatelib.db.TranslationLanguage
import com.ly.ad.manage.Logger
import com.ly.ad.manage.PrefUtil
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class HomeFragment : BaseFragmentTemp<HomePresenter>(), HomeView {

    private val TAG = HomeFragment::class.java.simpleName
    /**
     * Worked out once, from the default locale when the fragment is built. An RTL locale gives
     * TEXT_DIRECTION_RTL, which is applied to both language labels.
     */
    private var layoutDirection = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
        View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
    private val appId = "videodownloader.video.download.vidlike"
    /**
     * Request codes that tell onActivityResult which row opened SearchActivity: 10001 for the
     * user's own language, 10002 for the other side.
     */
    val yoursRequestCode = 10001
    val othersRequestCode = 10002
    /**
     * Set in onAttach from the host. Launches, dialogs, receivers and preference calls all go
     * through it.
     */
    private var activity : MMainActivity?=null
    /**
     * Set by enableBall and passed to FloatBallController.setBallState on the next unsuppressed
     * updateBallView, which then clears it, so it covers one state change only.
     */
    private var pendingShow = false
    /**
     * One-shot flag. When true, the next updateBallView only redraws and skips the controller call
     * and the close event.
     */
    private var suppressToggle = false
    private var networkReceiver: NetworkChangeReceiver? = null
    private var ballPending = false
    private var fileCache: FileCache? = null
    /**
     * Looked up from the activity layout at the end of initLanguageViews and handed to
     * BannerAdManager in onResume and onDestroy.
     */
    private var bannerContainer : FrameLayout? =null
    /**
     * Runs on the language-change action. It resyncs the switch with FloatBallController.
     * suppressToggle stops updateBallView from writing the same state back or posting a close
     * event. While the view is gone there is no switch to resync.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (view == null) return
            // Acts only on a mismatch between the tag and the controller; a broadcast where both
            // agree changes nothing.
            if (iv_ball_tf.tag as Boolean != FloatBallController.isBallEnabled()) {
                suppressToggle = true
                iv_ball_tf.setTag(FloatBallController.isBallEnabled())
                updateBallView(FloatBallController.isBallEnabled())
                ballPending = true
            }
        }
    }

    override fun createPresenter(): HomePresenter {
       return HomePresenter(this)
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun bindViews() {
    }

    override fun initEvents() {

    }
    /**
     * The cast throws ClassCastException for any host other than MMainActivity. Registering here,
     * paired with onDestroy, keeps the fragment on the bus for its whole attached life, including
     * while its view is gone.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.activity=context as MMainActivity
        EventBus.getDefault().register(this)
    }




    /**
     * Releases what onAttach and initData set up: the bus registration, the language receiver, the
     * network receiver and the banner.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)
        activity?.let { activity ->
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver)
            networkReceiver?.let { receiver ->
                activity.unregisterReceiver(receiver)
                networkReceiver = null
            }
        }
        BannerAdManager.getInstance(activity, activity, bannerContainer).destroy();
    }

    /**
     * Runs on every return to the screen. It checks for an update, loads a banner only while the
     * app wall is enabled, and re-applies the app wall visibility so a changed flag shows without
     * rebuilding the view.
     */
    override fun onResume() {
        super.onResume()
        UpdateChecker.checkUpdate(activity)
        if(AdConfig.isAppWallEnabled){
            BannerAdManager.getInstance(activity, activity, bannerContainer).loadAd(AdConfig.bannerAdId, 600, 500)
        }
        ll_appwall.visibility=if(AdConfig.isAppWallEnabled) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        initFragment()
        return rootView
    }

    /**
     * The ball tag is seeded before the first toggle, and the language views are built before the
     * language receiver, which reads iv_ball_tf, is registered.
     */
    override fun initData() {
        fileCache = FileCache.get(activity)
        // VIP users get ad readiness switched off; everyone else gets the app's ad flag set.
        if (PrefUtil.getBoolean(activity, PrefUtil.KEY_PAY_VIP)) {
            TranslateApp.Companion.setAdReady(false);
        } else {
            TranslateApp.Companion.setAdFlag();
        }
        // Seeded inverted, so that the start-up toggle lands on the saved state.
        iv_ball_tf.tag = !FloatBallController.isBallEnabled()
        // With overlay permission this flips the tag to the saved state and updates the
        // controller; without it the permission guide opens.
        onEventMainThread(ToggleBallEvent())
        initAppWall()
        initLanguageViews()
        registerLanguageReceiver()
        AppPrefs.putBoolean2(AppPrefs.getIsOpened(), true);
        registerNetworkReceiver();
        // Android 8.0 以下启动该服务
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            activity?.startService(Intent(activity, TextRecognizeService::class.java))
        }
    }

    /**
     * Builds the receiver and its listener once and keeps them for reuse; registration itself
     * happens on every call.
     */
    fun registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = NetworkChangeReceiver()
            networkReceiver?.setOnNetWorkChangedListener(NetworkChangeHandler())
        }
        activity?.registerReceiver(networkReceiver, NetworkFilters.intentFilter())
    }

    /**
     * On each connectivity change, connected or not, asks FloatBallService to refresh in the
     * controller's current mode with the bold format.
     */
    private class NetworkChangeHandler : NetworkChangeReceiver.OnNetWorkChangedListener {
        override fun onNetworkChanged(connected: Boolean) {
            if (connected) {
                PrefUtil.getBoolean(TranslateApp.Companion.getAppContext(), PrefUtil.KEY_PAY_VIP)
            }
            FloatBallService.refresh(FloatBallController.currentMode(), StateConstants.FORMAT_BOLD)
        }
    }

    /**
     * Local broadcast only, for the language-change action defined by MMainActivity; unregistered
     * in onDestroy.
     */
    private fun registerLanguageReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(MMainActivity.getLanguageChangeAction())
        }
        activity?.let { activity ->
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    private fun initLanguageViews() {
        // Derives the stored language code from the stored name. A name missing from languageMap
        // is stored as the text "null", because the string template prints a null lookup that way.
        val code=AppPrefs.getLanguageName()
        val s ="${LanguageObject.languageMap[code]}"
        AppPrefs.setLanguageCode(s)

        // The current label goes in as the language extra, and type 1 or 2 tells SearchActivity
        // which side is being picked.
        rl_your_lan.setOnClickListener(ThrottledClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, SearchActivity::class.java)
                val language= tv_yours_lan.text
                intent.putExtra("language",language)
                intent.putExtra("type",1)
                startActivityForResult(intent, yoursRequestCode)
            }
        }))
        rl_other_lan.setOnClickListener(ThrottledClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, SearchActivity::class.java)
                val language=tv_others_lan.text
                intent.putExtra("language",language)
                intent.putExtra("type",2)
                startActivityForResult(intent, othersRequestCode)
            }
        }))

        tv_yours_lan.setText(getString(AppPrefs.getLanguageId()))
        tv_yours_lan.setTextDirection(layoutDirection)

        tv_others_lan.setText(getString(AppPrefs.getSendLanguageId()))
        tv_others_lan.setTextDirection(layoutDirection)

        // Sets tag and icon straight from the controller, overriding whatever the start-up toggle
        // left.
        iv_ball_tf.tag = FloatBallController.isBallEnabled()
        updateBallView(FloatBallController.isBallEnabled())
        // Tapping the switch runs the same handler as a posted ToggleBallEvent.
        iv_ball_tf.setOnClickListener {
           onEventMainThread(ToggleBallEvent())
        }
        // Swaps the two sides. Labels are set first from the ids still stored, so each takes the
        // other's old text; then names and codes are swapped in AppPrefs. With English mine and
        // French other, mine becomes French, the language code becomes French's and the send code
        // English's.
        iv_change_arrow.setOnClickListener {
            tv_yours_lan.text=getString(AppPrefs.getSendLanguageId())
            tv_others_lan.text=getString(AppPrefs.getLanguageId())

            val snae2 = AppPrefs.getLanguageName()
            val shortName2 = AppPrefs.getSendLanguageName()
            // Cleared on every language change in this fragment: here and in both language
            // branches of onActivityResult.
            ObjectCache.clear()
            AppPrefs.setSendLanguageName(snae2)
            AppPrefs.setLanguageName(shortName2)

            val shortcode2 = AppPrefs.getLanguageCode()
            val other = AppPrefs.getLanguageToSend()
            AppPrefs.setLanguageCode(other)
            AppPrefs.setLanguageToSend(shortcode2)
            // Tracks the new codes: other is now the language in use, shortcode2 the target.
            DataAnalysis.trackLanguageInUse(other)
            DataAnalysis.trackInputTargetLanguage(shortcode2)
        }
        bannerContainer = activity?.findViewById<FrameLayout>(R.id.banner_container)
    }

    /**
     * The row opens RewardVideoActivity. Its visibility follows AdConfig.isAppWallEnabled here and
     * again on each onResume.
     */
    private fun initAppWall() {
        ll_appwall.visibility=if(AdConfig.isAppWallEnabled) View.VISIBLE else View.GONE
        ll_appwall.setOnClickListener {
              startActivity(Intent(activity,RewardVideoActivity::class.java))
        }
    }


    /**
     * Handles both bus events and direct calls. The tag flips only when the overlay permission is
     * granted and the platform supports it; otherwise the guide opens and the tag stays. Example:
     * tag false with permission becomes true, and the ball is turned on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ToggleBallEvent) {
        activity?.let {
            val hasPermission=OverlayPermissionHelper.hasPermission(it)
            val supportPermission=OverlayPermissionHelper.isSupported()
            if (hasPermission && supportPermission) {
                val isOpen = !(iv_ball_tf.tag as Boolean)
                iv_ball_tf.tag = isOpen
                updateBallView(isOpen)
            } else {
                showAuthorityGuide()
            }
        }
    }

    /**
     * Icon and ripple follow the tag, not isOpen; every caller sets the tag to the same value
     * first. The ripple shows only while the ball is off.
     */
    private fun updateBallView(isOpen: Boolean) {
        if (iv_ball_tf.tag as Boolean) {
            iv_ball_tf.setImageResource(R.drawable.icon_suspended_ball_on)
            water_ripple.visibility = View.GONE
        } else {
            iv_ball_tf.setImageResource(R.drawable.icon_suspended_ball_off)
            water_ripple.visibility = View.VISIBLE
        }
        activity?.let { activity ->
            if (!suppressToggle) {
                if (activity != null) {
                    FloatBallController.setBallState(activity, isOpen, pendingShow)
                }
                pendingShow = false
                // Turning off also posts FloatBallClosedEvent to other subscribers.
                if (!isOpen) {
                    EventBus.getDefault().post(FloatBallClosedEvent())
                }
            }
            // Cleared even when already false, so one suppression covers exactly one call.
            suppressToggle = false
        }
    }

    /**
     * Shown when the overlay permission is missing or unsupported. Confirm turns the ball on and
     * then shows the teaching dialog; skip shows only the teaching dialog.
     */
    fun showAuthorityGuide() {
        val dialog= AuthorityGuideDialog.newInstance()
        dialog.setListener(object : AuthorityGuideDialog.AuthorityGuideListener {
            override fun onRequestPermission() {
                OverlayPermissionHelper.requestPermission(activity)
            }

            override fun onOpenSettings() {
                OverlayPermissionHelper.openSettings(activity)
            }

            override fun onSkip() {
                showTeachingDialog()
            }

            override fun onConfirm() {
                enableBall()
                showTeachingDialog()
            }

        })
        dialog.show(activity!!.fragmentManager, TAG)
    }

    /**
     * Acts only when the controller has the ball off. It sets pendingShow so the controller call
     * carries it, then updates tag and view.
     */
    private fun enableBall() {
        if (!FloatBallController.isBallEnabled()) {
            pendingShow = true
            iv_ball_tf.setTag(true)
            updateBallView(true)
        }
    }

    /**
     * Counterpart of enableBall: does nothing when the ball is already off.
     */
    private fun disableBall() {
        if (FloatBallController.isBallEnabled()) {
            iv_ball_tf.setTag(false)
            updateBallView(false)
        }
    }

    /**
     * Shown at most once: the transition_dialog flag is saved right after the first show, whatever
     * the user then does.
     */
    fun showTeachingDialog() {
        if (!PrefsHelper.getBoolean2(activity!!, "transition_dialog", false)) {
            val dialog = TeachingDialog.newInstance()
            dialog.setListener(object : TeachingDialog.TeachingDialogListener {
                override fun onLearnMore() {
                    val locale = Locale.getDefault()
                    val lan = locale.language
                    // Passes the device language code, such as en, to the help page.
                    KotlinWebViewActivity.startHelpGuide(activity!!, lan)
                }

                override fun onDismiss() {

                }

            })
            dialog.show(activity!!.fragmentManager, TAG)
            PrefsHelper.saveBoolean(activity!!, "transition_dialog", true)
        }
    }

    /**
     * Only the icon and ripple change, and only while the view is there. The tag and
     * FloatBallController state stay as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BallOffEvent) {
        if (view == null) return
        iv_ball_tf.setImageResource(R.drawable.icon_suspended_ball_off)
        water_ripple.visibility=View.VISIBLE
    }

    /**
     * Handles three kinds of result: the overlay permission request, the user guide step and the
     * two language searches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //请求权限
        if (requestCode == OverlayPermissionHelper.getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.d("无障碍权限申请成功")
                enableBall()
            } else {
                disableBall()
            }
        } else if (requestCode == UserGuideExitHelper.defaultStep) {//用户引导页返回
            when (resultCode) {
                Activity.RESULT_OK -> {
                    //已经成功展示过引导页,保存状态
                    if (!AppPrefs.getBoolean3(AppPrefs.getHasShownUserGuide(), false))
                        AppPrefs.putBoolean2(AppPrefs.getHasShownUserGuide(), true)
                    enableBall()
                }
                Activity.RESULT_CANCELED -> {
                    disableBall()
                }
            }
        }
        // Runs for every RESULT_OK, including the permission and guide branches above. Only the
        // two language request codes act on it, and a result without a language ends here.
        if (resultCode == Activity.RESULT_OK) {
            val dataBean = data?.getParcelableExtra<TranslationLanguage>("data") ?: return
            // The picked entry gives a string resource for the label, a language name for AppPrefs
            // and, through languageMap, a short code.
            if (requestCode == yoursRequestCode) {
                val name = dataBean.nameResId
                val language=dataBean.languageName
                //更改选中项
                tv_yours_lan.setText(activity?.getString(name))
                tv_yours_lan.setTextDirection(layoutDirection)
                ObjectCache.clear()
                AppPrefs.setLanguageName(language)
                Logger.d("我使用的语言===${language}")

                val shortcode="${LanguageObject.languageMap[language]}"
                AppPrefs.setLanguageCode(shortcode)
                Logger.d("我使用的语言缩写===${shortcode}")
                DataAnalysis.trackLanguageInUse(shortcode)
            }else if(requestCode == othersRequestCode){
                val name = dataBean.nameResId
                val language=dataBean.languageName
                tv_others_lan.setText(activity?.getString(name))
                tv_others_lan.setTextDirection(layoutDirection)
                ObjectCache.clear()
                AppPrefs.setSendLanguageName(language)
                val shortcode="${LanguageObject.languageMap[language]}"
                AppPrefs.setLanguageToSend(shortcode)
                // Only this branch refreshes the ball, and only when FloatBallService returns a
                // controller.
                FloatBallService.getController()?.refreshBall()
                DataAnalysis.trackInputTargetLanguage(shortcode)
                // 存储在线翻译语言名称
                val onlineLanguageName = dataBean.shorthand
                AppPrefs.setOnlineLanguageName(onlineLanguageName)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {

    }
}
