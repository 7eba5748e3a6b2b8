package com.jalnevex.leaninstapaper.auth

import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface PocketApi {

  /**
   * Requests a temporary pocket request token
   */
  @FormUrlEncoded
  @Headers("X-Accept: application/json")
  @POST("v3/oauth/request")
  fun requestToken(
    @Field("consumer_key") consumerKey: String,
    @Field("redirect_uri") redirectUri: String
  ): Single<Response<RequestTokenResponseDto>>

  /**
   * Use the pocket request token to obtain the persistent access token
   */
  @FormUrlEncoded
  @Headers("X-Accept: application/json")
  @POST("v3/oauth/authorize")
  fun authorizeToken(
    @Field("consumer_key") consumerKey: String,
    @Field("code") requestToken: String
  ): Single<Response<AccessTokenResponseDto>>
}
