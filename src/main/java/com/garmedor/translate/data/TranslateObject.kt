package com.garmedor.translate.data

import com.garmedor.translatelib.TranslateClient

/**
 * One translation job for TranslationHandler.
 */
class TranslateObject(
    val text: String?,
    val packgeName: String,
    val language: String,
    val translateFinishedListener: TranslateClient.Callback
)
