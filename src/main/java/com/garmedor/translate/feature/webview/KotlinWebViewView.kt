/*
 * Marker view contract for the web page screen, with no members beyond the base view.
 */
package com.garmedor.translate.feature.webview

import com.garmedor.translate.mvp.BaseView

interface KotlinWebViewView : BaseView
