/*
 * Retrofit endpoint that POSTs the credentials to v3/get for the bookmark list.
 */
package pocket.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PocketApi {
    @POST("v3/get")
    fun fetchBookmarks(@Body params: AuthParams): Call<PocketBookmarksResponse>
}
