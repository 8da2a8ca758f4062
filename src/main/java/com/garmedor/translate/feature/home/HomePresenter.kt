/*
 * Presenter for the home screen; passes its view to BasePresenter.
 */
package com.garmedor.translate.feature.home

import com.garmedor.translate.mvp.BasePresenter

class HomePresenter(view: HomeView?) : BasePresenter<HomeView?>(view)
