package com.dalvitix.prisania.network.data

import retrofit2.Call
import retrofit2.awaitResponse

/**
 * The body of a successful answer. An unsuccessful one goes to failCallback and gives null; a
 * network failure is thrown.
 */
suspend fun <T> Call<T>.await(failCallback: (code: Int, message: String) -> Unit): T? {
  val response = awaitResponse()
  if (response.isSuccessful) {
    return response.body()
  }
  failCallback(response.code(), response.message())
  return null
}
