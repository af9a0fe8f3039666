/*
 * Driver profile with optional fields that travels between Android components as a Parcelable.
 * writeToParcel writes the fourteen strings in declaration order and then status, the Parcel
 * constructor reads them back in that order, and CREATOR passes parcels to that constructor.
 */
package com.velvoza.driver.bean

import android.os.Parcel
import android.os.Parcelable

data class Driver(val avatar: String?, val contractorId: String?, val contractorName: String?,
                  val drivingLicenseDate: String?, val id: String?, val identityNo: String?,
                  val mobile: String?, val name: String?, val photoBackIdentity: String?,
                  val photoDriverMaster: String?, val photoDriverSlave: String?,
                  val photoFrontIdentity: String?, val photoQualification: String?,
                  val serviceCity: String?, val status: Int?) : Parcelable {
    /**
     * Reads must match writeToParcel exactly, since reordering one side shifts every later value.
     * For example, status 3 was written as 1 then 3, so the second readInt returns 3, while a 0
     * flag gives null without reading further.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(contractorId)
        parcel.writeString(contractorName)
        parcel.writeString(drivingLicenseDate)
        parcel.writeString(id)
        parcel.writeString(identityNo)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(photoBackIdentity)
        parcel.writeString(photoDriverMaster)
        parcel.writeString(photoDriverSlave)
        parcel.writeString(photoFrontIdentity)
        parcel.writeString(photoQualification)
        parcel.writeString(serviceCity)
        // Status is written as a presence flag followed by the value when present
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    /**
     * Returns 0 because no field is a file descriptor that needs special marshalling.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this Creator to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Driver> {
        override fun createFromParcel(parcel: Parcel): Driver {
            return Driver(parcel)
        }

        override fun newArray(size: Int): Array<Driver?> {
            return arrayOfNulls(size)
        }
    }
}
