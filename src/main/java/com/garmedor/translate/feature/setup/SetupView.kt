/*
 * Contract for the setup screen: hiding ad-dependent rows and wiring clicks.
 */
package com.garmedor.translate.feature.setup

import com.garmedor.translate.mvp.BaseView

interface SetupView : BaseView {
    /** Hides the rows that need a ready ad. */
    fun hideProOptions()

    fun setClickListeners()
}
