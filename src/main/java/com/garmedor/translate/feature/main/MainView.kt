/*
 * View contract that MMainActivity implements and passes to MainPresenter; it adds no methods.
 */
package com.garmedor.translate.feature.main

import com.garmedor.translate.mvp.BaseView

interface MainView : BaseView {
}
