package com.garmedor.translate.feature.splash

import com.garmedor.translate.mvp.BaseView

/**
 * Implemented by SplashActivity; declares nothing beyond BaseView.
 */
interface SplashView : BaseView
