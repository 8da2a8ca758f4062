/*
 * Hosts four tab fragments in one container and switches between them by hiding the shown fragment
 * and then adding or showing the chosen one. Taps on the four tab layouts and SkipEvents from the
 * EventBus both reach showFragment, which repaints the tab icons before it swaps fragments.
 * onNewIntent stores an integer extra, and the next onResume turns it into an EventBus post, so
 * relaunching the activity can request a tab switch or a refresh. At start it sends any stored
 * translation failure reasons to analytics and deletes them, and a static flag tracks whether the
 * activity is between onResume and onStop.
 */
package com.garmedor.translate.feature.main

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.garmedor.translate.R
import com.garmedor.translate.event.RefreshEvent
import com.garmedor.translate.event.ReturnEvent
import com.garmedor.translate.event.SkipEvent
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.home.HomeFragment
import com.garmedor.translate.feature.setup.SetupFragment
import com.garmedor.translate.feature.translation.TranslationFragment
import com.garmedor.translate.mvp.BaseActivityTemp
import com.garmedor.translate.mvp.BaseFragmentTemp
import com.garmedor.translate.mvp.contract.PresenterContract
import com.garmedor.translate.statusbar.StatusBarUtils
import com.garmedor.translate.utils.UpdateChecker
import com.garmedor.translatelib.util.PrefStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MMainActivity : BaseActivityTemp(), View.OnClickListener, MainView {

    /**
     * Written only by onNewIntent, then read and reset to 0 by onResume; 0 means nothing is
     * pending.
     */
    private var pendingRequestCode = 0

    /**
     * Each call builds a new MainPresenter through createPresenter; nothing here caches it.
     */
    override fun getPresenter(): PresenterContract? = createPresenter()

    /**
     * Registration here pairs with the unregister in onDestroy; stored failure reasons are
     * reported before the subscription starts.
     */
    override fun initData() {
        initEvents()
        handleFailReasons()
        EventBus.getDefault().register(this)
    }

    /**
     * Each layout is fetched through getCachedView, so these lookups fill the view cache, and all
     * four taps land in onClick.
     */
    override fun initListeners() {
        (getCachedView(R.id.main_btn_home_layout) as RelativeLayout).setOnClickListener(this)
        (getCachedView(R.id.main_btn_translation_layout) as RelativeLayout).setOnClickListener(this)
        (getCachedView(R.id.main_btn_martian_layout) as RelativeLayout).setOnClickListener(this)
        (getCachedView(R.id.main_btn_setup_layout) as RelativeLayout).setOnClickListener(this)
    }

    /**
     * The icons must be found before updateTabIcons runs, because it dereferences them with !!.
     * Each fragment is created once here and reused on every switch, so it keeps its state while
     * hidden. Home is shown first, and because currentFragment is still null, switchFragment takes
     * its add branch.
     */
    override fun initViews() {
        homeIcon = findViewById(R.id.main_home_icon)
        translationIcon = findViewById(R.id.main_translation_icon)
        martianIcon = findViewById(R.id.main_martian_icon)
        setupIcon = findViewById(R.id.main_setup_icon)

        homeFragment = HomeFragment()
        translationFragment = TranslationFragment()
        martianFragment = ArtWordFragment()
        setupFragment = SetupFragment()
        updateTabIcons(homeFragment!!)
        switchFragment(homeFragment!!)
    }

    override fun allowsBackPress(): Boolean = true

    override fun onStop() {
        super.onStop()
        // The flag is cleared in onStop, not onPause, so it stays true while the activity is
        // paused but not yet stopped.
        MMainActivity.isResumed = false
    }

    override fun onResume() {
        super.onResume()
        MMainActivity.isResumed = true
        // The update check runs on every resume, not only on first launch.
        UpdateChecker.checkUpdate(this)
        // Act on the request code delivered through onNewIntent, then clear it
        when (pendingRequestCode) {

            // For example, an intent with requestCode 178 posts SkipEvent("translation"), which
            // onEventMainThread receives and showFragmentByTag maps to translationFragment.
            177 -> EventBus.getDefault().post(SkipEvent("Home"))
            178 -> EventBus.getDefault().post(SkipEvent("translation"))
            179 -> EventBus.getDefault().post(SkipEvent("martian"))
            // This class subscribes to neither ReturnEvent nor RefreshEvent, so only other
            // registered subscribers act on these. Codes 181 and 182 post the same event, and any
            // other value, including 0, posts nothing.
            180 -> EventBus.getDefault().post(ReturnEvent())
            181 -> EventBus.getDefault().post(RefreshEvent())
            182 -> EventBus.getDefault().post(RefreshEvent())

        }
        // Without this reset, a later resume with no new intent would post the same event again.
        pendingRequestCode = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each non-empty stored reason is tracked once and then removed, so it is not reported again
     * on the next start. TextUtils.isEmpty treats both null and "" as empty.
     */
    fun handleFailReasons() {
        val mContext = this
        val googleFaildReason = PrefStore.getString2(mContext, "GoogleFaildReason")
        val microsoftFaildReason = PrefStore.getString2(mContext, "MicrosoftFaildReason")
        if (!TextUtils.isEmpty(googleFaildReason)) {
            DataAnalysis.trackTranslateFailure(googleFaildReason)
            PrefStore.remove(mContext, "GoogleFaildReason")
        }
        if (!TextUtils.isEmpty(microsoftFaildReason)) {
            DataAnalysis.trackTranslateFailure(microsoftFaildReason)
            PrefStore.remove(mContext, "MicrosoftFaildReason")
        }
    }


    private var homeIcon: ImageView? = null
    private var translationIcon: ImageView? = null
    private var martianIcon: ImageView? = null
    private var setupIcon: ImageView? = null

    private var homeFragment: HomeFragment? = null
    private var translationFragment: TranslationFragment? = null
    private var martianFragment: ArtWordFragment? = null
    private var setupFragment: SetupFragment? = null

    /**
     * Stays null until the first switchFragment; getCurrentFragment and the hide calls dereference
     * it with !!.
     */
    private var currentFragment: Fragment? = null

    /**
     * All four icons are reset to their plain drawables, and then only the icon matching the
     * fragment's type gets its _s drawable. A fragment of any other type leaves all four plain.
     */
    private fun updateTabIcons(fragment: Fragment) {
        homeIcon!!.setImageResource(R.drawable.tab_home)
        translationIcon!!.setImageResource(R.drawable.tab_translation)
        martianIcon!!.setImageResource(R.drawable.tab_martian)
        setupIcon!!.setImageResource(R.drawable.tab_setup)

        if (fragment is HomeFragment) {
            homeIcon!!.setImageResource(R.drawable.tab_home_s)
        } else if (fragment is TranslationFragment) {
            translationIcon!!.setImageResource(R.drawable.tab_translation_s)
        } else if (fragment is ArtWordFragment) {
            martianIcon!!.setImageResource(R.drawable.tab_martian_s)
        } else if (fragment is SetupFragment) {
            setupIcon!!.setImageResource(R.drawable.tab_setup_s)
        }
    }

    /**
     * There are three cases. On the first show, the fragment is added. For a different fragment,
     * the current one is hidden and the new one is either added on its first use or shown if it
     * was already added. For the same fragment, nothing is committed. commitAllowingStateLoss lets
     * the commit go through even after state has been saved. An exception is only printed, and if
     * it is thrown before currentFragment is assigned, the old value remains.
     */
    private fun switchFragment(showFragment: Fragment) {
        try {
            synchronized(this) {
                val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                if (null == currentFragment && !showFragment.isAdded) {
                    transaction.add(R.id.main_fragment, showFragment).commitAllowingStateLoss()
                } else if (currentFragment != showFragment) {
                    if (!showFragment.isAdded) {
                        transaction.hide(currentFragment!!).add(R.id.main_fragment, showFragment).commitAllowingStateLoss()
                    } else {
                        transaction.hide(currentFragment!!).show(showFragment).commitAllowingStateLoss()
                    }
                }

                // This assignment runs even when no transaction was committed, as in the
                // same-fragment case.
                currentFragment = showFragment
                // The status bar text mode depends on which tab is shown
                if (currentFragment is HomeFragment || currentFragment is TranslationFragment || currentFragment is SetupFragment) {
                    // The Home, translation and setup tabs pass false and the ArtWordFragment tab
                    // passes true; either way, the bar is made transparent only when
                    // canSetDarkText returns true.
                    if (StatusBarUtils.canSetDarkText(this, false)) {
                        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
                    }
                } else {
                    if (StatusBarUtils.canSetDarkText(this, true)) {
                        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Icons are updated first so they match the fragment about to be shown.
     */
    private fun showFragment(f: Fragment) {
        updateTabIcons(f)
        switchFragment(f)
    }

    /**
     * The tags match those posted from onResume, plus "setup". An unknown tag, or a fragment not
     * yet created, leaves the screen unchanged.
     */
    private fun showFragmentByTag(tag: String) {
        val fragment = when (tag) {
            "Home" -> homeFragment
            "translation" -> translationFragment
            "martian" -> martianFragment
            "setup" -> setupFragment
            else -> null
        }

        if (fragment != null) {
            showFragment(fragment)
        }
    }

    /**
     * Throws if called before any fragment has been shown; onClick relies on initViews having
     * shown Home.
     */
    private fun getCurrentFragment(): Fragment {
        return currentFragment!!
    }


    private fun getHomeFragment(): BaseFragmentTemp<*>? {
        return homeFragment
    }

    private fun getTranslationFragment(): BaseFragmentTemp<*>? {
        return translationFragment
    }

    private fun getMartianFragment(): BaseFragmentTemp<*>? {
        return martianFragment
    }

    private fun getSetupFragment(): BaseFragmentTemp<*>? {
        return setupFragment
    }


    /**
     * A tap on the tab already shown returns early, so no icons are redrawn and no transaction is
     * run.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.main_btn_home_layout -> {
                if (getCurrentFragment() is HomeFragment) {
                    return
                }
                val fragment = getHomeFragment()
                showFragment(fragment!!)
            }
            R.id.main_btn_translation_layout -> {
                if (getCurrentFragment() is TranslationFragment) {
                    return
                }
                val fragment = getTranslationFragment()
                showFragment(fragment!!)
            }
            R.id.main_btn_martian_layout -> {
                if (getCurrentFragment() is ArtWordFragment) {
                    return
                }
                val fragment = getMartianFragment()
                showFragment(fragment!!)
            }
            R.id.main_btn_setup_layout -> {
                if (getCurrentFragment() is SetupFragment) {
                    return
                }
                val fragment = getSetupFragment()
                showFragment(fragment!!)
            }
        }
    }

    //=====================================================================
    //companion data  for getter and setter
    //=====================================================================
    companion object {

        /**
         * Private, and read from outside only through isResumed() and isActive().
         */
        private var isResumed: Boolean = false

        fun isResumed(): Boolean {
            return isResumed
        }

        /**
         * Returned unchanged by all four action getters below.
         */
        private var floatBallAction = "language.translate.text.stylish.artfont.changeFloatBallStatus"

        fun getFloatBallAction(): String {
            return floatBallAction
        }

        // Other names of the float-ball status broadcast and of isResumed.
        fun getLanguageChangeAction() = floatBallAction
        fun getStatusAction() = floatBallAction
        fun getAction() = floatBallAction
        fun isActive() = isResumed
    }


    //=====================================================================
    // base callback function for onActivityResult ===>
    //=====================================================================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment currently shown gets the result; hidden tabs do not, and nothing is
        // forwarded before the first switch.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on the main thread because it touches fragments. It starts this activity with an intent
     * that has no requestCode extra, and then shows the tab named by tabIndex; a null tabIndex
     * throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SkipEvent) {
        Log.e(TAG, "-SkipEvent=" + event.toString())
        val intent = Intent(getActivity(), MMainActivity::class.java)
        getActivity().startActivity(intent)
        showFragmentByTag(event.tabIndex!!)
    }

    /**
     * The code is only stored here; onResume, which follows onNewIntent, acts on it.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing "requestCode" extra gives 0, which onResume ignores.
        pendingRequestCode = intent?.getIntExtra("requestCode", 0)!!

    }


    //拦截返回键:
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The whole task moves to the background instead of the activity finishing, so the
        // activity and its fragments stay alive. Returning true consumes the key, and every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    fun initEvents() {

    }


    override fun getLayoutId(): Int = R.layout.activity_main

    override fun createPresenter(): MainPresenter? = MainPresenter(this)

    private val TAG = MMainActivity::class.java.simpleName
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * The map is created on first use. Because getOrPut treats a stored null as absent, an id that
     * findViewById cannot resolve is looked up again on every call.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id, { findViewById(id) })
    }
}
