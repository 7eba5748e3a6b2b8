/*
 * Supplies the stored consumer key and access token to each fetch; the caller executes the
 * returned Call.
 */
package pocket.api

import retrofit2.Call

class PocketClient(private val api: PocketApi, private val accessToken: String, private val consumerKey: String) {
    fun fetchBookmarks(): Call<PocketBookmarksResponse> {
        return api.fetchBookmarks(AuthParams(consumerKey, accessToken))
    }
}
