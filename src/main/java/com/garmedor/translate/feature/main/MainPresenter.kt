/*
 * Presenter for MainView that adds nothing beyond what BasePresenter provides.
 */
package com.garmedor.translate.feature.main

import com.garmedor.translate.mvp.BasePresenter

class MainPresenter(view: MainView?) : BasePresenter<MainView>(view) {
}
