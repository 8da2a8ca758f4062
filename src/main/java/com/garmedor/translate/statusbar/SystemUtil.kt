/*
 * Reads the primary locale of the context's current configuration, not a language saved by the
 * app.
 */
package com.garmedor.translate.statusbar

import android.content.Context

object SystemUtil {
    /** The language code the context's resources are shown in, e.g. "en". */
    fun getCurrentLangguage(context: Context): String = context.resources.configuration.locale.language
}
