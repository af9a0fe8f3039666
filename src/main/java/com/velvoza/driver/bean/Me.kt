/*
 * Holds a driver profile of fourteen nullable strings and a nullable status, and moves it across
 * Android Parcels. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR builds instances from a parcel through that
 * constructor.
 */
package com.velvoza.driver.bean

import android.os.Parcel
import android.os.Parcelable

data class Me(
        val avatar: String?,
        val contractorId: String?,
        val contractorName: String?,
        val drivingLicenseDate: String?,
        val id: String?,
        val identityNo: String?,
        val mobile: String?,
        val name: String?,
        val photoBackIdentity: String?,
        val photoDriverMaster: String?,
        val photoDriverSlave: String?,
        val photoFrontIdentity: String?,
        val photoQualification: String?,
        val serviceCity: String?,
        val status: Int?) : Parcelable {
    /**
     * Reads fields by position, so the read order must match writeToParcel exactly; reordering or
     * adding a field on only one side shifts every later value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            // a leading 0 marks a null status, otherwise the value follows
            if (source.readInt() == 0) null else source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(avatar)
        writeString(contractorId)
        writeString(contractorName)
        writeString(drivingLicenseDate)
        writeString(id)
        writeString(identityNo)
        writeString(mobile)
        writeString(name)
        writeString(photoBackIdentity)
        writeString(photoDriverMaster)
        writeString(photoDriverSlave)
        writeString(photoFrontIdentity)
        writeString(photoQualification)
        writeString(serviceCity)
        // A flag int precedes status: a lone 0 means null, otherwise 1 then the value, so status 3
        // writes 1 and 3 and reads back as 3.
        if (status == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(status)
        }
    }

    class Creator : Parcelable.Creator<Me> {
        override fun createFromParcel(source: Parcel): Me = Me(source)
        override fun newArray(size: Int): Array<Me?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by that exact name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Me> = Creator()
    }
}
