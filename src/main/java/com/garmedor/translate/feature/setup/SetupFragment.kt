/*
 * Builds the settings screen of MMainActivity, with rows for the help guide, rating, like page,
 * sharing, feedback, privacy policy and more apps. initData hides the rating, more-apps and like
 * rows when TranslateApp.isAdReady() is false, then wires each row to onClick. onClick sends each
 * row either straight to another screen through the MMainActivity captured in onAttach, or to the
 * SetupPresenter made by createPresenter.
 */
package com.garmedor.translate.feature.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.feedback.FeedbackCompanion
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.feature.webview.KotlinWebViewActivity
import com.garmedor.translate.mvp.BaseFragmentTemp
import com.garmedor.translate.statusbar.SystemUtil
import kotlinx.android.synthetic.main.fragment_setup.*

class SetupFragment : BaseFragmentTemp<SetupPresenter>(), SetupView, View.OnClickListener {

    private var activity: MMainActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast makes hosting this fragment in any activity other than MMainActivity throw
        // ClassCastException.
        this.activity = context as MMainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The layout is inflated here and kept in rootView, while getLayoutId returns 0.
        rootView = inflater.inflate(R.layout.fragment_setup, container, false)

        return rootView
    }

    override fun initViews() {

    }

    override fun initData() {
        hideProOptions()
        // Listeners are attached to hidden rows too, but a row whose visibility is GONE cannot be
        // tapped.
        setClickListeners()
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun createPresenter(): SetupPresenter {
        return SetupPresenter(this)
    }

    override fun hideProOptions() {
        if (!TranslateApp.isAdReady()) {
            layout_app_rating.visibility = View.GONE
            layout_more_app.visibility = View.GONE
            layout_like.visibility = View.GONE
        }
    }

    override fun setClickListeners() {

        layout_function_guide.setOnClickListener(this)
        layout_app_rating.setOnClickListener(this)
        layout_like.setOnClickListener(this)
        layout_share.setOnClickListener(this)
        layout_feedback.setOnClickListener(this)
        layout_privacy_policy.setOnClickListener(this)
        layout_more_app.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, so no branch matches and the tap is ignored.
        when (view?.id) {
            R.id.layout_function_guide -> activity?.let {
                KotlinWebViewActivity.startHelpGuide(it, SystemUtil.getCurrentLangguage(it))
            }

            R.id.layout_app_rating -> {
                (getPresenter() as SetupPresenter?)?.rateApp()
            }

            // The try covers the whole branch, so a failure such as no app being able to open the
            // link is printed and otherwise ignored. The presenter chooses between an app link and
            // a web link.
            R.id.layout_like -> try {
                activity?.let {
                    val facebookUrl = (getPresenter() as SetupPresenter?)?.getFacebookUrl(it)
                    val facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
                    startActivity(facebookIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                println("MainActivity fackbook: $e")
            }
            R.id.layout_share -> (getPresenter() as SetupPresenter?)?.shareApp()
            R.id.layout_feedback -> {
                activity?.let {
                    FeedbackCompanion.startFeedback(it)
                }

            }
            R.id.layout_privacy_policy -> {
                activity?.let {
                    KotlinWebViewActivity.startDisclaimer(it)
                }
            }

            R.id.layout_more_app -> {
                (getPresenter() as SetupPresenter?)?.openMoreApps()
                // The event is logged on every tap, because openMoreApps catches its own failures
                // and returns normally.
                DataAnalysis.logMoreApps()
            }
        }
    }
}
