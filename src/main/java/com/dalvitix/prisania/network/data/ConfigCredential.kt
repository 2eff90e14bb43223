/*
 * Holds a token and two temporary secret strings. They can be sent through Java serialization or
 * as a Parcelable, where the fields are written and read in a fixed order.
 */
package com.dalvitix.prisania.network.data

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class ConfigCredential : Serializable, Parcelable {
    var Token: String = ""
    var TmpSecretId: String = ""
    var TmpSecretKey: String = ""

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in the Parcel constructor. If either side is
     * reordered, the values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Token)
        dest.writeString(TmpSecretId)
        dest.writeString(TmpSecretKey)
    }

    /**
     * A null string read from the parcel becomes an empty string, so the fields are never null.
     */
    constructor(source: Parcel) {
        Token = source.readString()?: ""
        TmpSecretId = source.readString()?: ""
        TmpSecretKey = source.readString()?: ""
    }

    companion object CREATOR : Parcelable.Creator<ConfigCredential> {
        override fun createFromParcel(source: Parcel): ConfigCredential {
            return ConfigCredential(source)
        }

        override fun newArray(size: Int): Array<ConfigCredential?> {
            return arrayOfNulls(size)
        }
    }
}
