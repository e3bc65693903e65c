/*
 * Holds one channel's fields and lets Android flatten it into a Parcel and rebuild it from one.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back by position.
 */
package com.cyravo.company

import android.os.Parcel
import android.os.Parcelable

class Channels() : Parcelable {
    var id: Int? = 0
    var name: String? = ""
    var logo: String? = ""
    var link: String? = ""
    var groupId: Int? = 0
    var groupTitle: String? = ""
    var isSelected: Boolean = false
    var isHighlighted: Boolean = false

    constructor(parcel: Parcel) : this() {
        // A null id written with writeValue reads back as null, not 0.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        logo = parcel.readString()
        link = parcel.readString()
        groupId = parcel.readValue(Int::class.java.classLoader) as? Int
        groupTitle = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
        isHighlighted = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue records the value's type along with it, which lets a null id or groupId
        // survive the round trip.
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(logo)
        parcel.writeString(link)
        parcel.writeValue(groupId)
        parcel.writeString(groupTitle)
        // Each Boolean takes one byte, 1 or 0, and any non-zero byte reads back as true.
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (isHighlighted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable rebuilds instances through this CREATOR; newArray returns an array of nulls of
     * the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Channels> {
        override fun createFromParcel(parcel: Parcel): Channels {
            return Channels(parcel)
        }

        override fun newArray(size: Int): Array<Channels?> {
            return arrayOfNulls(size)
        }
    }


}
