/*
 * Holds one push message and lets it travel inside an Intent as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the fields in the same order, and CREATOR rebuilds
 * instances on the receiving side.
 */
package com.garmedor.translate.feature.push

import android.os.Parcel
import android.os.Parcelable

data class PushMessageEntity(
        val messageId : String,
        val title : String,
        val content : String,
        val time : Long,
        var isCheck: Boolean = false
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, and any nonzero byte
     * becomes isCheck true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageId)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeLong(time)
        parcel.writeByte(if (isCheck) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushMessageEntity> {
        override fun createFromParcel(parcel: Parcel): PushMessageEntity {
            return PushMessageEntity(parcel)
        }

        override fun newArray(size: Int): Array<PushMessageEntity?> {
            return arrayOfNulls(size)
        }
    }
}
