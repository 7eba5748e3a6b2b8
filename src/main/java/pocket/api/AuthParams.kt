/*
 * Request body for the bookmark fetch, serialized by Gson under snake_case keys.
 */
package pocket.api

import com.google.gson.annotations.SerializedName

data class AuthParams(
    @SerializedName("consumer_key") val consumerKey: String? = null,
    @SerializedName("access_token") val accessToken: String? = null
)
