package com.garmedor.translate.feature.base

/**
 * Parent of the screens that build their own layout in onCreate.
 */
open class BaseActivity : BaseAppCompatActivity()
