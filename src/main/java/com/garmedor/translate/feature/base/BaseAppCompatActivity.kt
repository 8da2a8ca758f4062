package com.garmedor.translate.feature.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Common parent of the app's screens.
 */
open class BaseAppCompatActivity : AppCompatActivity()
