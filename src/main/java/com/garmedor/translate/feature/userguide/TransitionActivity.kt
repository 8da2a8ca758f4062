/*
 * Writes the shown flag before the guide opens, then takes any returning result as the guide's end
 * and replaces itself with the main screen.
 */
package com.garmedor.translate.feature.userguide

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.utils.PrefsHelper

/**
 * First-run step between the splash and the main screen: opens the user guide once, marks it
 * shown, and goes on to MMainActivity when the guide returns.
 */
class TransitionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation the guide is already open above this screen, and
        // its result still comes here.
        if (savedInstanceState == null) {
            PrefsHelper.saveBoolean(this, KEY_GUIDE_SHOWN, true)
            startActivityForResult(Intent(this, TranslateAppUserGuideActivity::class.java), UserGuideExitHelper.defaultStep)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither code is checked, so backing out of the guide also leads on; finish keeps this
        // step off the back stack.
        startActivity(Intent(this, MMainActivity::class.java))
        finish()
    }

    companion object {
        const val KEY_GUIDE_SHOWN = "key_guide_shown"
    }
}
