/*
 * Shows a back button and three progress dots for the user guide, highlighting one dot per stage.
 * The six stage constants form two groups of three that map to the same dots: 0 and 3 to the
 * first, 1 and 4 to the second, 2 and 5 to the third. The back button finishes the hosting
 * activity through UserGuideExitHelper with result code 1. Views are found in onFinishInflate, and
 * later methods dereference them with !!, so it must have run first.
 */
package com.garmedor.translate.feature.userguide

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.garmedor.translate.R

class UserGuideProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {
    companion object {

        val stageFirst: Int
            get() = 0
        val stageSecond: Int
            get() = 1
        val stageThird: Int
            get() = 2

        val stageFirstAlt: Int
            get() = 3
        val stageSecondAlt: Int
            get() = 4
        val stageThirdAlt: Int
            get() = 5
    }

    private var backButton: View?=null
    private var pointOne:ImageView? = null
    private var pointTwo:ImageView? = null
    private var pointThree:ImageView? = null

    init {
        initViews()
    }


    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.userguide_progress_view, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        backButton = findViewById(R.id.back_iv)
        // Does nothing when the context is not an Activity.
        backButton!!.setOnClickListener {
            val context = getContext()
            if (context is Activity) {
                UserGuideExitHelper.finishWithResult(context, 1)
            }
        }

        pointOne = findViewById<View>(R.id.progress_point1) as ImageView
        pointTwo = findViewById<View>(R.id.progress_point2) as ImageView
        pointThree = findViewById<View>(R.id.progress_point3) as ImageView
    }


    /**
     * Stages outside 0 to 5 leave every dot unchanged. Example: stage 4 equals stageSecondAlt, so
     * the second dot gets the current background and the third is made visible.
     */
    fun updateProgress(stage: Int) {
        if (stage == stageFirst || stage == stageFirstAlt) {
            // This branch leaves pointThree's visibility as it is, so a hidden third dot stays
            // hidden.
            setPointImage(R.drawable.progress_current_point_bg, pointOne!!)
            setPointImage(R.drawable.progress_not_current_point_bg, pointTwo!!)
            setPointImage(R.drawable.progress_not_current_point_bg, pointThree!!)
        } else if (stage == stageSecond || stage == stageSecondAlt) {
            setPointImage(R.drawable.progress_not_current_point_bg, pointOne!!)
            setPointImage(R.drawable.progress_current_point_bg, pointTwo!!)
            pointThree!!.visibility = View.VISIBLE
            setPointImage(R.drawable.progress_not_current_point_bg, pointThree!!)
        } else if (stage == stageThird || stage == stageThirdAlt) {
            setPointImage(R.drawable.progress_not_current_point_bg, pointOne!!)
            setPointImage(R.drawable.progress_not_current_point_bg, pointTwo!!)
            pointThree!!.visibility = View.VISIBLE
            setPointImage(R.drawable.progress_current_point_bg, pointThree!!)
        }
    }

    private fun setPointImage(resId: Int, view: ImageView) {
        view.setImageResource(resId)
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    fun setBackVisibility(visibility: Int) {
        backButton!!.visibility = visibility
    }
}
