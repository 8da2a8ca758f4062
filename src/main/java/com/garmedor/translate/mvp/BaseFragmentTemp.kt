/*
 * Follows BaseActivityTemp's presenter pattern, but the presenter is made in onCreate and detached
 * in onDestroyView. A fragment whose view is rebuilt from the back stack therefore keeps the same
 * presenter, with its subscriptions cleared.
 */
package com.garmedor.translate.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translate.mvp.contract.PresenterContract

/**
 * Tab skeleton: the view of getLayoutId (or the subclass's own onCreateView) is bound in
 * initViews; initData, initListeners and initEvents run once the view is in place. The presenter
 * is created with the fragment and let go when its view goes.
 */
abstract class BaseFragmentTemp<P : PresenterContract> : Fragment(), BaseView {
    /**
     * Set in onCreateView; an override that skips super leaves it null.
     */
    protected var rootView: View? = null
    /**
     * Read-only outside the class; null when createPresenter returns none.
     */
    var currentPresenter: PresenterContract? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentPresenter = getPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        // Runs before the view is returned, so bindViews must look views up through rootView while
        // getView is still null.
        initFragment()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so these hooks find the views bound.
        initData()
        initListeners()
        initEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentPresenter?.detachView()
    }

    protected fun initFragment() {
        initViews()
    }

    abstract fun getLayoutId(): Int

    open fun initViews() {
        bindViews()
        onInitViews()
    }

    open fun bindViews() {}

    open fun onInitViews() {}

    open fun initData() {}

    open fun initListeners() {}

    open fun initEvents() {}

    protected open fun createPresenter(): P? = null

    open fun getPresenter(): PresenterContract? = createPresenter()

    override fun getCurrentActivity(): BaseAppCompatActivity = activity as BaseAppCompatActivity
}
