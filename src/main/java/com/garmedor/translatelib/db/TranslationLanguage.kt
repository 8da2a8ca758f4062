/*
 * A parcelable language entry whose fields are written and read back in the same order.
 */
package com.garmedor.translatelib.db

import android.os.Parcel
import android.os.Parcelable

/**
 * A language the library offers: [nameResId] its shown name, [shorthand] the code the services take
 * (e.g. "es"), [languageName] its own name as the app stores it (e.g. "Hindī/हिन्दी").
 */
class TranslationLanguage(val nameResId: Int, val shorthand: String, val languageName: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads an int, a string and a string, so this order must not change.
        dest.writeInt(nameResId)
        dest.writeString(shorthand)
        dest.writeString(languageName)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TranslationLanguage> {
            // The !! throws if a string reads back null. writeToParcel never writes null, since
            // both fields are non-null.
            override fun createFromParcel(source: Parcel) =
                TranslationLanguage(source.readInt(), source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<TranslationLanguage>(size)
        }
    }
}
