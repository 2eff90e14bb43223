/*
 * Top-level holder for a single, possibly null ConfigResponse, carried as a nested Parcelable. Its
 * only constructor reads from a Parcel, and toString prints the expiry, request and credential
 * fields, one per line.
 */
package com.dalvitix.prisania.network.data

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class CredentialResponse : Serializable, Parcelable {
    /**
     * Read-only and assigned only in the Parcel constructor. It is null when the parcel held a
     * null Parcelable.
     */
    val Response: ConfigResponse?

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(Response, flags)
    }

    constructor(source: Parcel) {
        // The ConfigResponse class loader is needed so that type, and through it the nested
        // ConfigCredential, can be rebuilt.
        Response = source.readParcelable(ConfigResponse::class.java.classLoader)
    }

    override fun toString(): String {
        // The safe calls let a missing Response or Credentials print as "null" on the affected
        // lines instead of throwing. For example, with Response null every line ends in null.
        return StringBuilder()
            .append("ExpireTime: ").append(Response?.ExpiredTime).append("\n")
            .append("Expiration: ").append(Response?.Expiration).append("\n")
            .append("RequestId: ").append(Response?.RequestId).append("\n")
            .append("Credentials.Token: ").append(Response?.Credentials?.Token).append("\n")
            .append("Credentials.TmpSecretId: ").append(Response?.Credentials?.TmpSecretId).append("\n")
            .append("Credentials.TmpSecretKey: ").append(Response?.Credentials?.TmpSecretKey).append("\n")
            .toString()
    }

    companion object CREATOR : Parcelable.Creator<CredentialResponse> {
        override fun createFromParcel(source: Parcel): CredentialResponse {
            return CredentialResponse(source)
        }

        override fun newArray(size: Int): Array<CredentialResponse?> {
            return arrayOfNulls(size)
        }
    }

}
