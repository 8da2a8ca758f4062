/*
 * Lets BasePresenter reach the hosting activity, and its context, without knowing the screen's
 * type.
 */
package com.garmedor.translate.mvp;

import com.garmedor.translate.feature.base.BaseAppCompatActivity;

/**
 * The screen side of a presenter: the activity it lives in.
 */
public interface BaseView {
    BaseAppCompatActivity getCurrentActivity();
}
