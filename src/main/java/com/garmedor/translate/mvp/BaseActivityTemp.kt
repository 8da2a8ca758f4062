/*
 * A subclass supplies getLayoutId and initViews. It may give a presenter through createPresenter
 * or by overriding getPresenter. The other members are empty hooks that run at fixed points of
 * create, destroy and back.
 */
package com.garmedor.translate.mvp

import android.os.Bundle
import android.view.View
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translate.mvp.contract.PresenterContract

/**
 * Screen skeleton: sets the layout of getLayoutId, creates the presenter, then runs initViews,
 * initData and initListeners, and lets the presenter go on destroy.
 */
abstract class BaseActivityTemp : BaseAppCompatActivity(), BaseView {
    /**
     * Null when the subclass makes no presenter; the detach on destroy is then skipped.
     */
    private var presenter: PresenterContract? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Runs after setContentView, so the views it pads already exist; its boolean is ignored
        // here.
        setupStatusBarPadding()
        presenter = getPresenter()
        initViews()
        initData()
        initListeners()
        onSetupFinished()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's Rx subscriptions before the subclass hooks release their own
        // resources.
        presenter?.detachView()
        onDestroyHook()
        releaseResources()
    }

    override fun onBackPressed() {
        // Returning false from allowsBackPress swallows the back press entirely.
        if (allowsBackPress()) {
            super.onBackPressed()
        }
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    protected open fun initData() {}

    protected open fun initListeners() {}

    protected open fun createPresenter(): PresenterContract? = null

    open fun getPresenter(): PresenterContract? = createPresenter()

    protected open fun onSetupFinished() {}

    protected open fun onDestroyHook() {}

    protected open fun releaseResources() {}

    /** Returns true when the screen has padded its top view below the status bar. */
    protected open fun setupStatusBarPadding(): Boolean = false

    protected open fun allowsBackPress(): Boolean = true

    open fun getCachedView(id: Int): View? = findViewById(id)

    fun getActivity(): BaseActivityTemp = this

    override fun getCurrentActivity(): BaseAppCompatActivity = this
}
