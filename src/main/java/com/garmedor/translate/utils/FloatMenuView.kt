/*
 * Shows a full-screen overlay menu above other apps and turns each button tap into a translation,
 * navigation or store action. attach inflates the layout and adds it to the window manager with an
 * overlay window type chosen by API level, then fills the promoted-app icon and title from
 * preferences. show then sets the mode and position in a posted Handler message, after the view
 * has been added. Most taps end by removing the window and refreshing the float ball; the close
 * button and the excluded-package case of ll_trans return before that. isShowing sits in the
 * companion object, so all instances share it.
 */
package com.garmedor.translate.utils

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.TranslateSetup
import com.garmedor.translate.event.TranslateModeOnEvent
import com.garmedor.translate.event.MenuToggleEvent
import com.garmedor.translate.event.SkipEvent
import com.garmedor.translate.data.ViewNodeInfoSet
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.floatball.FloatBallService
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.helper.TaskManager
import com.garmedor.translate.ttad.AdConfig
import com.garmedor.translate.ttad.RewardVideoActivity
import com.ly.ad.manage.Logger
import com.ly.ad.manage.PrefUtil
import org.greenrobot.eventbus.EventBus

/**
 * Listens for clicks and touches on its own inflated views; it keeps the application context that
 * attach sets.
 */
class FloatMenuView : View.OnClickListener, View.OnTouchListener {


    /**
     * Branches on view id. Each navigation target either posts a SkipEvent directly when the main
     * activity is active, or first runs TranslateSetup.setup, schedules the overlay clear, and
     * posts the same SkipEvent from a Task run on the main thread.
     */
    override fun onClick(v: View?) {
        Logger.d("点击菜单了")
        when (v?.id) {
            R.id.ll_hxw -> {
                // The switch state is toggled. Turning it on only posts TranslateModeOnEvent; turning
                // it off navigates to the "martian" page.
                val value = !TranslateApp.translateMode!!

                // translateMode is force-unwrapped, so it must be set before this button is
                // tapped; nothing in this branch writes the flipped value back.
                if (value) {
                    EventBus.getDefault().post(TranslateModeOnEvent())
                } else {
                    if (MMainActivity.isActive()) {
                        EventBus.getDefault().post(SkipEvent("martian"))
                    } else {
                        TranslateSetup.setup()
                        TaskManager.getInstance()!!.schedule(TaskManager.getTaskClearOverlay(), 0)
                        MainThreadRunner.run(PostMartianAction)
                    }
                }
            }
            R.id.ll_app_trans -> {
                if (MMainActivity.isActive()) {
                    EventBus.getDefault().post(SkipEvent("translation"))
                } else {
                    TranslateSetup.setup()
                    TaskManager.getInstance()!!.schedule(TaskManager.getTaskClearOverlay(), 0)
                    MainThreadRunner.run(PostTranslationAction)
                }
            }
            R.id.ll_main -> {
                if (MMainActivity.isActive()) {
                    EventBus.getDefault().post(SkipEvent("Home"))
                } else {
                    TranslateSetup.setup()
                    TaskManager.getInstance()!!.schedule(TaskManager.getTaskClearOverlay(), 0)
                    MainThreadRunner.run(PostHomeAction)
                }
            }
            R.id.ll_search -> {
                // FLAG_ACTIVITY_NEW_TASK is needed because context holds the application context,
                // not an activity; whatever handles ACTION_VIEW for the fixed URL opens it.
                MainThreadRunner.run {
                    val uri = Uri.parse("https://search.example/menu")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(intent)
                    DataAnalysis.trackClick()
                }
            }

            R.id.ll_center -> {
                MainThreadRunner.run {
                    // The store target is the secondary URL, and the stored promotion type is
                    // passed along as the third argument.
                    StoreNavigator.openStore(
                        context,
                        UpdateChecker.secondaryUrl,
                        PrefUtil.getString(TranslateApp.getAppContext(), PrefUtil.KEY_ad_daoliu_type)
                    )
                }
            }
            R.id.ll_move -> {
                FloatBallController.toggleMove()
            }
            // Close hides the float ball, sends the main activity's action as a local broadcast
            // and refreshes with the first flag false. It returns before the shared exit, so
            // refresh is not called a second time with true.
            R.id.ll_close -> {
                FloatBallService.getController()?.hide()
                val intent = Intent()
                intent.action = MMainActivity.getAction()
                LocalBroadcastManager.getInstance(context!!).sendBroadcast( intent)
                FloatBallController.refresh(context!!, false, false)
                hide()
                return
            }
            R.id.ll_trans -> {
                // The reward screen opens instead of translating only when rewards are enabled and
                // the watched flag is still false; the shared hide still runs afterwards.
                if (!PrefUtil.getBoolean(context, PrefUtil.KEY_SEE_REWARD_VIDEO_TRANS) && AdConfig.isRewardEnabled) {
                    TaskManager.getInstance()!!
                        .schedule(TaskManager.getTaskClearOverlay(), 0)
                    MainThreadRunner.run {
                        val intent = Intent(context, RewardVideoActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context?.startActivity(intent)
                    }
                    Logger.d("单击，已观看激励视频才能使用全局翻译，跳转视频激励规则页面")
                } else {
                    val packageName = ViewNodeInfoSet.getInstance().getCurrentPackageName()
                    // Whole-window translation is switched to the opposite of its current state.
                    val newValue: Boolean = !FloatBallController.isTranslating()
                    Logger.d("newValue=====$newValue" + ";包名===" + packageName)
                    // Only switching on is blocked for excluded packages, and switching off always
                    // goes ahead. Returning here skips the shared hide, so the menu stays on
                    // screen.
                    if (newValue && AppUtils.notNeedTranslate(packageName)) {
                        return
                    }
                    Logger.d("其他的APP需要进行翻译")
                    // The package name is stored only when starting; stopping passes an empty
                    // string.
                    FloatBallController.setTranslating(newValue, if (newValue) packageName else "")
                    if (newValue) {
                        // Starting schedules the global translate task 200 ms later through
                        // RefreshTranslateTask, while stopping clears the overlay at once.
                        Handler().postDelayed(RefreshTranslateTask, 200)
                    } else {
                        Logger.d("删除覆盖视图88888888")
                        TaskManager.getInstance()!!
                            .schedule(TaskManager.getTaskClearOverlay(), 0)
                    }
                    // Posted in both directions, carrying 1 and the new state.
                    EventBus.getDefault().post(MenuToggleEvent(1, newValue))
                }
            }
            else -> {
            }
        }
        // Shared exit for each branch that does not return: remove the menu window, then refresh
        // the float ball with the first flag true.
        hide()
        FloatBallController.refresh(context!!, true, false)
    }

    /**
     * Set by attach; onClick, onTouch and updatePosition read it, and their !! uses assume attach
     * has run.
     */
    private var context: Context? = null
    private var menuView: View? = null
    private var windowManager: WindowManager? = null
    private var transText: TextView? = null
    private var transView: View? = null
    private var closeView: View? = null
    private var appTransView: View? = null
    private var centerBgView: View? = null
    private var searchView: View? = null
    private var bigView: View? = null
    private var moveView: View? = null
    private var hxwIcon: View? = null
    private var hxwOnIcon: View? = null
    private var adIcon: ImageView? = null
    private var adTitle: TextView? = null
    private var mode = MODE_NORMAL

    /**
     * Values other than MODE_NORMAL and MODE_SMALL leave the icons as they are.
     */
    fun setMode(mode: Int) {
        when (mode) {
            MODE_NORMAL -> showNormal()
            MODE_SMALL -> showSmall()
            else -> {
            }
        }
    }

    /**
     * Normal mode shows the plain hxw icon and hides the on icon; showSmall does the reverse.
     */
    private fun showNormal() {
        this.mode = MODE_NORMAL
        hxwIcon?.visibility = View.VISIBLE;
        hxwOnIcon?.visibility = View.GONE;
        menuView?.requestLayout()
    }

    private fun showSmall() {
        this.mode = MODE_SMALL
        hxwIcon?.visibility = View.GONE;
        hxwOnIcon?.visibility = View.VISIBLE;
        menuView?.requestLayout()
    }

    /**
     * attach runs first so the views exist. The posted Runnable applies mode and position on a
     * later turn of the calling thread's looper. If the menu is already showing, attach only
     * replaces context, and the existing views are updated.
     */
    fun show(context: Context, mode: Int, y: Int) {
        attach(context)
        Handler().post(Runnable {
            this.mode = mode
            setMode(mode)
            updatePosition(y)
        })
    }

    // Puts the menu at the top, the bottom or the center depending on where y lies on the screen
    fun updatePosition(y: Int) {
        // Example: a screen height of 1600 gives t = 200, a top bound of 600 and a bottom bound of
        // 1000. y = 500 pins the menu to the top, y = 1000 pins it to the bottom, and y = 800
        // centers it.
        val t = AppUtils.getScreenHeight() / 8;
        val topHeight = AppUtils.getScreenHeight() / 2 - t;
        val bottomHeight = AppUtils.getScreenHeight() / 2 + t;
        bigView?.let {
            var params = it.layoutParams as RelativeLayout.LayoutParams
            // All four placement rules are cleared first so that rules from an earlier call cannot
            // combine with the new ones.
            params.removeRule(RelativeLayout.CENTER_IN_PARENT)
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
            if (topHeight > y || bottomHeight <= y) {
                if (y <= topHeight) {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                    params.setMargins(0, (1.5 * DensityUtil.getDensity(context)).toInt(), 0, 0)
                } else {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    params.setMargins(0, 0, 0, (1.5 * DensityUtil.getDensity(context)).toInt())
                }
            } else {
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                params.setMargins(0, 0, 0, 0)
            }
        }
        menuView?.requestLayout()
    }

    /**
     * context is replaced even when the menu is already showing, but the view is inflated and
     * added only while isShowing is false.
     */
    fun attach(context: Context) {
        this.context = context.applicationContext
        if (isShowing) {
            return
        }
        createView(this.context!!)
        windowManager =
            TranslateApp.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The type and format given to the constructor are overwritten below. The final type is
        // TYPE_APPLICATION_OVERLAY from Android O on, and otherwise TYPE_PHONE or TYPE_TOAST
        // depending on AppUtils.isAndroidAboveN.
        val param = WindowManager.LayoutParams(
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT
        )
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        param.format = 1
        param.width = WindowManager.LayoutParams.MATCH_PARENT
        param.height = WindowManager.LayoutParams.MATCH_PARENT
        param.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            if (AppUtils.isAndroidAboveN()) {
                param.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                param.type = WindowManager.LayoutParams.TYPE_TOAST
            }
        }
        // These flags replace the constructor's. NOT_FOCUSABLE leaves key input to the window
        // underneath, and NOT_TOUCH_MODAL passes outside touches on, though with MATCH_PARENT the
        // window covers the whole screen.
        param.flags =
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        param.windowAnimations = android.R.style.Animation_Dialog
        windowManager?.addView(menuView, param)
        // isShowing is set right after addView so that hide will remove the view; the float ball
        // is then refreshed with the second flag true.
        isShowing = true
        FloatBallController.refresh(this.context!!, false, true)
        var adIconUrl = PrefUtil.getString(TranslateApp.getAppContext(), PrefUtil.KEY_ad_daoliu_icon_url)
        // An empty stored icon URL falls back to UpdateChecker.primaryUrl; ad_hot_app is passed as
        // the drawable argument.
        adIconUrl = if(TextUtils.isEmpty(adIconUrl)) UpdateChecker.primaryUrl else adIconUrl
        ImageLoader.loadImage(adIcon, adIconUrl, R.drawable.ad_hot_app)
        var adTitleStr = PrefUtil.getString(TranslateApp.getAppContext(), PrefUtil.KEY_ad_daoliu_title)
        // An empty stored title keeps the text set by the layout.
        if(!TextUtils.isEmpty(adTitleStr)) {
            adTitle?.setText(adTitleStr)
        }
    }

    /**
     * Returns without effect when not showing, so the calls from onClick and onTouch that come
     * after the first removal do nothing.
     */
    fun hide() {
        if (!isShowing || menuView == null) {
            return
        }
        windowManager!!.removeView(menuView)
        isShowing = false
    }


    /**
     * Inflated with a null parent, so size and placement come from the window params in attach.
     * Clicks on close, trans, app_trans, rl_bg, center, search, move, hxw and main go to onClick.
     * rl_bg has no branch there and only reaches the shared exit, and ll_app_trans gets the
     * listener twice, the second replacing the first.
     */
    private fun createView(context: Context) {
        menuView = LayoutInflater.from(context).inflate(R.layout.layout_menu, null)
        // Touches that reach the root view go to onTouch; children with click listeners handle
        // taps on themselves first.
        menuView?.setOnTouchListener(this);
        menuView?.findViewById<View>(R.id.ll_close)?.setOnClickListener(this) // 关闭
        transText = menuView?.findViewById(R.id.tv_trans)
        transView = menuView?.findViewById(R.id.ll_trans)
        closeView = menuView?.findViewById(R.id.ll_close)
        appTransView = menuView?.findViewById(R.id.ll_app_trans)
        centerBgView = menuView?.findViewById(R.id.bg_center) // 中间广告

        searchView = menuView?.findViewById(R.id.ll_search)
        adIcon = menuView?.findViewById(R.id.iv_ad_daoliu_icon) // 中间广告
        adTitle = menuView?.findViewById(R.id.tv_ad_daoliu_title) // 中间广告
        menuView?.findViewById<View>(R.id.ll_trans)?.setOnClickListener(this)
        menuView?.findViewById<View>(R.id.ll_app_trans)?.setOnClickListener(this)

        menuView?.findViewById<View>(R.id.rl_bg)?.setOnClickListener(this)
        menuView?.findViewById<View>(R.id.ll_center)?.setOnClickListener(this)
        searchView?.setOnClickListener(this)
        bigView = menuView?.findViewById(R.id.rl_big)
        moveView = menuView?.findViewById(R.id.ll_move)
        moveView?.setOnClickListener(this)

        hxwIcon = menuView?.findViewById(R.id.iv_hxw)
        hxwOnIcon = menuView?.findViewById(R.id.iv_hxw_on)
        menuView?.findViewById<View>(R.id.ll_hxw)?.setOnClickListener(this)
        menuView?.findViewById<View>(R.id.ll_main)?.setOnClickListener(this)
        menuView?.findViewById<View>(R.id.ll_app_trans)?.setOnClickListener(this)
    }

    /**
     * Any touch event on the root, including ACTION_DOWN, dismisses the menu, and returning true
     * consumes it.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        hide()
        FloatBallController.refresh(context!!, true, false)
        return true
    }

    companion object {
        val MODE_NORMAL = 1
        val MODE_SMALL = 2

        /**
         * Shared by all instances; it guards adding the view in attach and removing it in hide.
         */
        private var isShowing = false
    }
}
