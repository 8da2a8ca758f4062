/*
 * Carries out the settings actions that SetupFragment hands over: rating the app in a store,
 * sharing it as text, choosing a page link and opening a more-apps page. Each action builds an
 * ACTION_VIEW or ACTION_SEND Intent. It then starts that Intent through the view's current
 * activity or the presenter's context.
 */
package com.garmedor.translate.feature.setup

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.mvp.BasePresenter
import com.garmedor.translate.utils.ToastUtils

class SetupPresenter(view: SetupView?) : BasePresenter<SetupView>(view) {
    fun rateApp() {
        try {
            // The store URI is keyed by this app's own package name, so it opens this app's
            // listing.
            val uri = Uri.parse("market://details?id=${view.currentActivity.packageName}")
            val rateAppIntent = Intent(Intent.ACTION_VIEW)
            rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            rateAppIntent.data = uri
            // When ads are ready, the intent is limited to the store package; otherwise any app
            // that handles market URIs may open it.
            if (TranslateApp.isAdReady()) {
                rateAppIntent.setPackage("com.android.vending")
            }
            view.currentActivity.startActivity(rateAppIntent)
            // This is reached only when startActivity succeeded, so failed attempts are not
            // tracked.
            DataAnalysis.trackGpScore()
        } catch (e: ActivityNotFoundException) {
            Log.e("SetupPresenter", "goGpScore exception1", e)
            ToastUtils.showLong(view.currentActivity.getString(R.string.no_gp_notice))
        } catch (e: Exception) {
            Log.e("SetupPresenter", "goGpScore exception2", e)
        }
    }

    fun shareApp() {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        // The string resource is a format string, and its placeholder receives the package id.
        val shareBody = String.format(view.currentActivity.getString(R.string.share_with_friends), "language.translate.text.stylish.artfont")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "text/plain"
        context.startActivity(Intent.createChooser(sharingIntent, context
                .getString(R.string.share_title)))
        DataAnalysis.trackShare()
    }

    fun getFacebookUrl(context: Context): String {
        val packageManager = context.packageManager
        try {
            // This throws NameNotFoundException when the package is not installed, which selects
            // the web URL below.
            packageManager.getApplicationInfo("com.facebook.katana", 8192)
            return "fb://page/" + "YOUR_FACEBOOK_PAGE_ID"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return "https://www.facebook.com/examplepage"
        }

    }

    fun openMoreApps() {
        try {
            val rateAppIntent = Intent(Intent.ACTION_VIEW)
            rateAppIntent.data = Uri.parse("https://lihi.cc/example")
            // NEW_TASK lets this start from the presenter's context even when that context is not
            // an activity.
            rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(rateAppIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e("SetupPresenter", "goGpScore exception1", e)
            ToastUtils.showLong(context.getString(R.string.no_gp_notice))
        } catch (e: Exception) {
            Log.e("SetupPresenter", "goGpScore exception2", e)
        }
    }
}
