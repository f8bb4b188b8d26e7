/*
 * Pairs a name with a list of Currency entries and passes both through an Android Parcel,
 * rebuilding each list entry through Currency.CREATOR.
 */
package com.welribex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Representa los datos de un divisa
 */
data class CurrencyData (var name: String, var currencyList: List<Currency>) : Parcelable {

    // implements value from Parcelable
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createTypedArrayList(Currency.CREATOR)) {
    }

    /**
     * Writes nothing when dest is null; otherwise name goes before the typed list, matching the
     * read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(name)
        dest?.writeTypedList(currencyList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrencyData> {
        override fun createFromParcel(parcel: Parcel): CurrencyData {
            return CurrencyData(parcel)
        }

        override fun newArray(size: Int): Array<CurrencyData?> {
            return arrayOfNulls(size)
        }
    }
}
