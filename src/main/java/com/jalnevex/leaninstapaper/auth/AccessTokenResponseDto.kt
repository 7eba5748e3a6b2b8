/*
 * Gson-parsed token response; fields stay null when absent from JSON.
 */
package com.jalnevex.leaninstapaper.auth

import com.google.gson.annotations.SerializedName

data class AccessTokenResponseDto(
    @SerializedName("access_token")
    val accessToken: String? = null,
    val username: String? = null
)
