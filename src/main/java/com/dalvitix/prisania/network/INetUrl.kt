package com.dalvitix.prisania.network

import com.dalvitix.prisania.network.data.CredentialResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface INetUrl {
  /**
   * Temporary credentials of the app with this id.
   */
  @GET("config/credentials")
  fun getConfigByAppId(@Query("appId") appId: String): Call<CredentialResponse>
}
