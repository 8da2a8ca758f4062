package com.garmedor.translate.utils

import android.os.Build

/**
 * ROMs whose system UI reports its screens only through content-change events.
 */
object RomUtils {
    /** MIUI: content changes of plain android.view.View. */
    fun usesViewContentEvents() = Build.MANUFACTURER.equals("Xiaomi", true)

    /** EMUI: content changes of FrameLayouts. */
    fun usesFrameLayoutContentEvents() =
        Build.MANUFACTURER.equals("HUAWEI", true) || Build.MANUFACTURER.equals("HONOR", true)
}
