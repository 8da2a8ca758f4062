package com.garmedor.translate.view

import android.content.Context
import android.text.style.ImageSpan

/**
 * An image span drawn from a drawable resource, aligned to the text baseline.
 */
class ImageResSpan(context: Context, resId: Int) : ImageSpan(context, resId, ALIGN_BASELINE)
