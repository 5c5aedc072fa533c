/*
 * Delivery address value with seven optional text parts, written to a parcel field by field so
 * that it can travel in bundles.
 */
package com.ellenia.direto.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Address(
    val zipCode: String? = null,
    val street: String? = null,
    val neighborhood: String? = null,
    val city: String? = null,
    val number: String? = null,
    val complement: String? = null,
    val referencePoint: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match createFromParcel's read order; a new field must be added to
        // both in the same position.
        listOf(zipCode, street, neighborhood, city, number, complement, referencePoint).forEach(parcel::writeString)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel) = Address(parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
    }
}
