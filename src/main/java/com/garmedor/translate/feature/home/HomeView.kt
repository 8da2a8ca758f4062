package com.garmedor.translate.feature.home

import com.garmedor.translate.mvp.BaseView

/**
 * Implemented by HomeFragment; declares nothing beyond BaseView.
 */
interface HomeView : BaseView
