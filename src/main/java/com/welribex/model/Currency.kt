/*
 * Holds one day label with its float value and passes it through an Android Parcel, which CREATOR
 * rebuilds through the Parcel constructor.
 */
package com.welribex.model

import android.os.Parcel
import android.os.Parcelable

data class Currency(var day: String?, var value: Float) : Parcelable {

    // implements value from Parcelable
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readFloat()) {
    }

    /**
     * Writes day before value; the Parcel constructor reads in this same order, so changing only
     * one side misreads the data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int){
        parcel.writeString(day)
        parcel.writeFloat(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Currency> {
       override fun createFromParcel(parcel: Parcel): Currency {
            return Currency(parcel)
        }

        override fun newArray(size: Int): Array<Currency?> {
            return arrayOfNulls(size)
        }
    }
}
