/*
 * A subclass registers each subscription with addDisposable, and detachView disposes them all when
 * the base screens tear down. clear, rather than dispose, keeps the container usable for later
 * subscriptions.
 */
package com.garmedor.translate.mvp

import android.content.Context
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translate.mvp.contract.PresenterContract
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds its view; Rx subscriptions added here are disposed when the view goes.
 */
open class BasePresenter<V : BaseView?>(private val mView: V?) : PresenterContract {
    private val disposables = CompositeDisposable()

    /**
     * Throws when the presenter was built with a null view.
     */
    val view: V
        get() = mView!!

    val currentActivity: BaseAppCompatActivity
        get() = mView!!.currentActivity

    val context: Context
        get() = currentActivity

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun detachView() {
        disposables.clear()
    }
}
