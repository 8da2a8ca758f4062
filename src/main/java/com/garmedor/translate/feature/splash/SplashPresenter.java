/*
 * Presenter for a SplashView that only passes the view to BasePresenter.
 */
package com.garmedor.translate.feature.splash;

import com.garmedor.translate.mvp.BasePresenter;

class SplashPresenter extends BasePresenter<SplashView> {
    public SplashPresenter(SplashView view) {
        super(view);
    }
}
