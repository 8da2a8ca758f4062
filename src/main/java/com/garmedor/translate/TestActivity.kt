/*
 * Keeps a set of named error flags in ErrorPrefs in step with eight on-screen switches, two under
 * bing ids and six under google ids. onCreate copies each switch's starting state into its flag,
 * then registers the activity as the listener of every switch. onCheckedChanged then writes the
 * toggled switch's new state under the same key. Each switch id is paired with one key string in
 * both methods, so a key renamed in one place must be renamed in the other, or the flag stops
 * following its switch.
 */
package com.garmedor.translate

import android.content.Context
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.garmedor.translatelib.ErrorPrefs

class TestActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        getSharedPreferences("test", Context.MODE_PRIVATE).edit()
        // Dispatches on the id of the switch that changed; a view with any other id falls to the
        // empty else branch and writes nothing.
        when (buttonView!!.id) {
            // buttonView.isChecked already holds the new state here, so it matches the isChecked
            // argument.
            R.id.bing_btn1 -> ErrorPrefs.flags.put(
                this,
                "COOKIE_ERROR", buttonView.isChecked
            )
            R.id.bing_btn2 -> ErrorPrefs.flags.put(
                this,
                "BING_TRANSLATE_ERROR",
                buttonView.isChecked
            )

            R.id.google_btn1 -> ErrorPrefs.flags.put(
                this,
                "GOOGLE_TRANSLATE_ADDRESS_ERROR",
                buttonView.isChecked
            )

            R.id.google_btn2 -> ErrorPrefs.flags.put(
                this,
                "GOOGLE_TKKRGE_ERROR",
                buttonView.isChecked
            )

            R.id.google_btn3 -> ErrorPrefs.flags.put(
                this,
                "GOOGLE_TKKJS_ERROR",
                buttonView.isChecked
            )

            R.id.google_btn4 -> ErrorPrefs.flags.put(
                this,
                "GOOGLE_TKJS_ERROR",
                buttonView.isChecked
            )

            R.id.google_btn5 -> ErrorPrefs.flags.put(
                this,
                "GOOGLE_TRANSLATE_URL_ERROR",
                buttonView.isChecked
            )

            R.id.google_btn6 -> ErrorPrefs.flags.put(
                this,
                "GOOGLE_TRANSLATE_ERROR",
                buttonView.isChecked
            )
            else -> {
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // Copies the layout's initial states before any listener exists, so the flags match the
        // switches even if the user never touches them.
        ErrorPrefs.flags.put(this, "COOKIE_ERROR", findViewById<Switch>(R.id.bing_btn1).isChecked)
        ErrorPrefs.flags.put(
            this,
            "BING_TRANSLATE_ERROR",
            findViewById<Switch>(R.id.bing_btn2).isChecked
        )
        ErrorPrefs.flags.put(
            this,
            "GOOGLE_TRANSLATE_ADDRESS_ERROR",
            findViewById<Switch>(R.id.google_btn1).isChecked
        )
        ErrorPrefs.flags.put(
            this,
            "GOOGLE_TKKRGE_ERROR",
            findViewById<Switch>(R.id.google_btn2).isChecked
        )
        ErrorPrefs.flags.put(
            this,
            "GOOGLE_TKKJS_ERROR",
            findViewById<Switch>(R.id.google_btn3).isChecked
        )
        ErrorPrefs.flags.put(
            this,
            "GOOGLE_TKJS_ERROR",
            findViewById<Switch>(R.id.google_btn4).isChecked
        )
        ErrorPrefs.flags.put(
            this,
            "GOOGLE_TRANSLATE_URL_ERROR",
            findViewById<Switch>(R.id.google_btn5).isChecked
        )
        ErrorPrefs.flags.put(
            this,
            "GOOGLE_TRANSLATE_ERROR",
            findViewById<Switch>(R.id.google_btn6).isChecked
        )
        // Listeners are attached only after the initial copy; every switch shares this activity as
        // its listener and is told apart by id in onCheckedChanged.
        findViewById<Switch>(R.id.bing_btn1).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.bing_btn2).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.google_btn1).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.google_btn2).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.google_btn3).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.google_btn4).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.google_btn5).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.google_btn6).setOnCheckedChangeListener(this)
    }
}
