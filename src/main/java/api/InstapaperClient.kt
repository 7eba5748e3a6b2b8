/*
 * Wraps the Retrofit description of the Instapaper endpoints in a client whose methods forward to
 * it, mostly one to one, fixing the xAuth mode and the action names on the way. Most methods hand
 * back an unexecuted Call, so the caller chooses when and on which thread to run it. Only
 * createFolder is a suspend call, which returns the folders or throws. When a call fails,
 * parseError turns its error body into the API's error object, using the Gson instance the client
 * was built with.
 */
package api

import api.model.InstapaperFolder
import com.google.gson.Gson
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.BookmarkContent
import com.jalnevex.leaninstapaper.model.InstapaperApiError
import network.BookmarkListResponse
import network.RemoteHighlight
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/** A folder as the Instapaper API lists it. */
typealias RemoteFolder = InstapaperFolder

/**
 * The Instapaper API. Every request is signed with OAuth 1.0a by the HTTP client's interceptor.
 */
interface InstapaperApi {
    /**
     * Typed as a plain String because the token answer is not JSON. The scalars converter, added
     * before Gson in UserModule.provideRetrofit, hands back the raw body.
     */
    @FormUrlEncoded
    @POST("api/1/oauth/access_token")
    fun accessToken(
        @Field("x_auth_username") username: String,
        @Field("x_auth_password") password: String,
        @Field("x_auth_mode") mode: String
    ): Call<String>

    @FormUrlEncoded
    @POST("api/1/bookmarks/add")
    fun addBookmark(@Field("url") url: String): Call<List<Bookmark>>

    @FormUrlEncoded
    @POST("api/1.1/bookmarks/list")
    fun listBookmarks(
        @Field("folder_id") folderId: String,
        @Field("have") have: String,
        @Field("limit") limit: Int
    ): Call<BookmarkListResponse>

    @FormUrlEncoded
    @POST("api/1.1/bookmarks/get_text")
    fun getText(@Field("bookmark_id") bookmarkId: Long): Call<BookmarkContent>

    /**
     * No fields are sent, so the method is not form-encoded. The id goes into the path: bookmark 7
     * posts to api/1.1/bookmarks/7/highlights.
     */
    @POST("api/1.1/bookmarks/{id}/highlights")
    fun listHighlights(@Path("id") bookmarkId: Long): Call<List<RemoteHighlight>>

    /** star, unstar, archive, unarchive or delete */
    @FormUrlEncoded
    @POST("api/1/bookmarks/{action}")
    fun updateBookmark(@Path("action") action: String, @Field("bookmark_id") bookmarkId: Long): Call<Void>

    @FormUrlEncoded
    @POST("api/1/bookmarks/move")
    fun moveBookmark(@Field("bookmark_id") bookmarkId: Long, @Field("folder_id") folderId: String?): Call<Void>

    @POST("api/1/folders/list")
    fun listFolders(): Call<List<RemoteFolder>>

    @FormUrlEncoded
    @POST("api/1/folders/add")
    suspend fun addFolder(@Field("title") title: String): List<InstapaperFolder>
}

class InstapaperClient(private val api: InstapaperApi, private val gson: Gson) {

    /** xAuth: the answer is form-encoded, oauth_token=...&oauth_token_secret=... */
    fun login(username: String, password: String): Call<String> = api.accessToken(username, password, "client_auth")

    fun addBookmark(url: String) = api.addBookmark(url)

    fun listBookmarks(folderId: String, have: String, limit: Int) = api.listBookmarks(folderId, have, limit)

    fun fetchBookmarkContent(bookmarkId: Long) = api.getText(bookmarkId)

    fun fetchHighlights(bookmarkId: Long) = api.listHighlights(bookmarkId)

    /**
     * The action fills the path of updateBookmark: like(7) posts bookmark_id=7 to
     * api/1/bookmarks/star.
     */
    fun like(bookmarkId: Long) = api.updateBookmark("star", bookmarkId)

    fun unlike(bookmarkId: Long) = api.updateBookmark("unstar", bookmarkId)

    fun archive(bookmarkId: Long) = api.updateBookmark("archive", bookmarkId)

    fun unarchive(bookmarkId: Long) = api.updateBookmark("unarchive", bookmarkId)

    fun delete(bookmarkId: Long) = api.updateBookmark("delete", bookmarkId)

    /**
     * Retrofit leaves out a form field whose value is null, so a null folderId sends bookmark_id
     * alone.
     */
    fun move(bookmarkId: Long, folderId: String?) = api.moveBookmark(bookmarkId, folderId)

    fun listFolders() = api.listFolders()

    /** Throws HttpException on an error answer; parseError reads its code. */
    suspend fun createFolder(title: String) = api.addFolder(title)

    /**
     * The API answers an error with a list holding one error object, or null when the answer
     * carries none.
     */
    fun parseError(response: Response<*>?): InstapaperApiError? = try {
        // A null response or a missing error body gives null. An empty array also gives null,
        // through firstOrNull. Any failure while reading or parsing, such as a body that is not a
        // JSON array, is caught and yields null too.
        response?.errorBody()?.string()?.let { gson.fromJson(it, Array<InstapaperApiError>::class.java)?.firstOrNull() }
    } catch (e: Exception) {
        null
    }
}
