/*
 * Reads the first locale's language code, either from the system configuration, which ignores the
 * app's own resources, or from the given context's resources.
 */
package com.garmedor.translatelib.locale

import android.content.Context
import android.content.res.Resources

object LocaleHelper {
    /** Language code of the device's own setting, e.g. "en". */
    fun getSystemLanguage(): String = Resources.getSystem().configuration.locales[0].language

    /** Language code the app's resources are shown in. */
    fun getAppLanguage(context: Context): String = context.resources.configuration.locales[0].language
}
