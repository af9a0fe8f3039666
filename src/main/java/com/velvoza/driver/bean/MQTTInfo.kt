/*
 * Carries MQTT connection settings and lets them cross Android Parcels. The Parcel constructor
 * reads fields in the same order writeToParcel writes them, and CREATOR routes each Parcel to that
 * constructor, so both orders must change together.
 */
package com.velvoza.driver.bean

import android.os.Parcel
import android.os.Parcelable

data class MQTTInfo(val clientId: String?, val notify: Int?, val password: String?, val port: Int?,
                    val rate: Int?, val ssl: Boolean?, val topic: String?, val url: String?, val username: String?) : Parcelable {
    /**
     * Nullable Int and Boolean fields use readValue/writeValue so that a null survives the round
     * trip.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(clientId)
        writeValue(notify)
        writeString(password)
        writeValue(port)
        writeValue(rate)
        writeValue(ssl)
        writeString(topic)
        writeString(url)
        writeString(username)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MQTTInfo> = object : Parcelable.Creator<MQTTInfo> {
            override fun createFromParcel(source: Parcel): MQTTInfo = MQTTInfo(source)
            override fun newArray(size: Int): Array<MQTTInfo?> = arrayOfNulls(size)
        }
    }
}
