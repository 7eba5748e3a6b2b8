/*
 * Fetches one tweet by id; the body stays a raw JSON String.
 */
package twitter.expand

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TwitterStatusApi {
    @GET("statuses/show.json")
    fun getStatus(@Query("id") id: String): Call<String>
}
