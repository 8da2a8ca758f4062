/*
 * The base screens call detachView during teardown, and BasePresenter disposes its subscriptions
 * there.
 */
package com.garmedor.translate.mvp.contract

/**
 * What every presenter offers its screen: it is let go when the screen's view goes.
 */
interface PresenterContract {
    fun detachView()
}
