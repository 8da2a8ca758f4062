/*
 * Presenter for the web page screen; it adds nothing to the base presenter beyond binding its
 * view.
 */
package com.garmedor.translate.feature.webview

import com.garmedor.translate.mvp.BasePresenter

class KotlinWebViewPresenter(view: KotlinWebViewView?) : BasePresenter<KotlinWebViewView?>(view)
