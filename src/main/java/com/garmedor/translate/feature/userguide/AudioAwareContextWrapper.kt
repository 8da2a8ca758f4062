/*
 * Routes lookups of the audio system service to the application context and passes every other
 * service name to the wrapped base context unchanged.
 */
package com.garmedor.translate.feature.userguide

import android.content.Context
import android.content.ContextWrapper

/**
 * 通过ApplicationContext获取AudioManager，其余系统服务按原方式获取
 */
class AudioAwareContextWrapper(private val context: Context?, base: Context?) : ContextWrapper(base) {

    override fun getSystemService(name: String): Any? {
        return if (Context.AUDIO_SERVICE == name) {
            applicationContext.getSystemService(name)
        } else {
            super.getSystemService(name)
        }
    }
}
