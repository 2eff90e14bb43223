/*
 * Wraps a ConfigCredential with expiry and request metadata. It is Parcelable and Serializable,
 * and the parcel layout nests the credential before the plain fields.
 */
package com.dalvitix.prisania.network.data

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class ConfigResponse : Parcelable, Serializable {
    var Credentials: ConfigCredential? = null
    var ExpiredTime: Long = 0
    var Expiration: String = ""
    var RequestId: String = ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Credentials may be null. writeParcelable records that, and readParcelable then gives
        // back null.
        dest.writeParcelable(Credentials, flags)
        dest.writeLong(ExpiredTime)
        dest.writeString(Expiration)
        dest.writeString(RequestId)
    }

    constructor(source: Parcel) {
        // The class loader is passed so the nested ConfigCredential can be rebuilt. The field
        // order must mirror writeToParcel: credential, long, string, string.
        Credentials = source.readParcelable(ConfigCredential::class.java.classLoader)
        // ExpiredTime is read as a primitive long and defaults to 0 when the object is not built
        // from a parcel.
        ExpiredTime = source.readLong()
        Expiration = source.readString()?: ""
        RequestId = source.readString()?: ""
    }

    companion object CREATOR : Parcelable.Creator<ConfigResponse> {
        override fun createFromParcel(source: Parcel): ConfigResponse {
            return ConfigResponse(source)
        }

        override fun newArray(size: Int): Array<ConfigResponse?> {
            return arrayOfNulls(size)
        }
    }

}
