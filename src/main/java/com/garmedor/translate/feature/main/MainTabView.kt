/*
 * View contract for MainTabPresenter that adds no methods to BaseView.
 */
package com.garmedor.translate.feature.main

import com.garmedor.translate.mvp.BaseView

interface MainTabView : BaseView {
}
