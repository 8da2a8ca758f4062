/*
 * Presenter bound to MainTabView, with no behaviour of its own beyond BasePresenter.
 */
package com.garmedor.translate.feature.main

import com.garmedor.translate.mvp.BasePresenter

class MainTabPresenter(view: MainTabView?) : BasePresenter<MainTabView>(view) {
}
