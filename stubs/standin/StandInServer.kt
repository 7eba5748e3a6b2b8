// Stand-in for the services the app talks to, which can't be had here: the Instapaper API, Pocket's
// v3 API and Twitter's statuses/show. One in-memory HTTP server on this machine (okhttp's
// MockWebServer) that answers only the endpoints the app's clients call, the way the services do.
// Sign-in is plain: any non-empty user name and password get a token.
package standin

import com.google.gson.Gson
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicLong
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInServer {

    class StoredBookmark(
        val id: Long, val url: String, var title: String, var folderId: String = "unread",
        var starred: Boolean = false, var progress: Float = 0f, var progressTimestamp: Long = 0L,
        var text: String = "<p>$title</p>", val time: Long = System.currentTimeMillis() / 1000
    ) {
        val hash get() = Integer.toHexString("$title|$folderId|$starred|$progress|$progressTimestamp".hashCode())
    }

    class StoredFolder(val id: Long, val title: String, val position: Long)

    class Highlight(val id: Long, val bookmarkId: Long, val text: String, val note: String?)

    private val gson = Gson()
    private val ids = AtomicLong(1000)
    private val server = MockWebServer()

    val bookmarks = java.util.concurrent.ConcurrentHashMap<Long, StoredBookmark>()
    val folders = java.util.concurrent.CopyOnWriteArrayList<StoredFolder>()
    val highlights = java.util.concurrent.CopyOnWriteArrayList<Highlight>()
    /** Twitter status id to the one link the tweet holds. */
    val tweets = java.util.concurrent.ConcurrentHashMap<String, String>()
    /** Every request the server has answered, in order. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()

    private val instapaperTokens = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val pocketCodes = java.util.concurrent.ConcurrentHashMap<String, Boolean>()
    private val pocketTokens = java.util.concurrent.ConcurrentHashMap<String, String>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                return try {
                    answer(request)
                } catch (e: NoSuchElementException) {
                    error(400, 1241, "Invalid or missing bookmark_id")
                }
            }
        }
    }

    fun start(port: Int = 0) = apply { server.start(java.net.InetAddress.getByName("127.0.0.1"), port) }

    /** The base address to give the app's clients. */
    fun url(): String = server.url("/").toString()

    fun shutdown() = server.shutdown()

    fun addBookmark(url: String, title: String, folderId: String = "unread") =
        StoredBookmark(ids.incrementAndGet(), url, title, folderId).also { bookmarks[it.id] = it }

    fun addFolder(title: String) = StoredFolder(ids.incrementAndGet(), title, folders.size + 1L).also { folders.add(it) }

    /** A Pocket account that has already allowed the app: its access token. */
    fun pocketAccount(username: String) = "pocket${ids.incrementAndGet()}".also { pocketTokens[it] = username }

    fun addHighlight(bookmarkId: Long, text: String) = Highlight(ids.incrementAndGet(), bookmarkId, text, null).also { highlights.add(it) }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        val body = request.body.clone().readUtf8()
        // Answered without any Authorization header, unlike Twitter's statuses/show, which refuses
        // unauthenticated calls.
        if (path.endsWith("statuses/show.json")) return status(request.requestUrl!!.queryParameter("id"))
        if (path.startsWith("/v3/")) return pocket(path, body, request)
        if (path == "/auth/authorize") {
            // The page where the user authorizes the request token, then goes back to the app.
            val code = request.requestUrl!!.queryParameter("request_token")
            if (code == null || !pocketCodes.containsKey(code)) return MockResponse().setResponseCode(403)
            // No sign-in or consent is asked: a single request with a known code marks it approved
            // and redirects, whereas Pocket's page makes the user log in and approve.
            pocketCodes[code] = true
            return MockResponse().setResponseCode(302).setHeader("Location", request.requestUrl!!.queryParameter("redirect_uri") ?: "")
        }
        val form = parseForm(body)
        if (path == "/api/1/oauth/access_token") return accessToken(form)
        val auth = request.getHeader("Authorization") ?: ""
        // Only the oauth_token value is looked up and the OAuth signature is never checked,
        // whereas Instapaper verifies each request's signature and rejects bad ones.
        val token = Regex("oauth_token=\"([^\"]*)\"").find(auth)?.groupValues?.get(1)
        if (token == null || !instapaperTokens.containsKey(token)) return error(403, 403, "Not logged in")
        return instapaper(path, form)
    }

    private fun accessToken(form: Map<String, String>): MockResponse {
        val user = form["x_auth_username"].orEmpty()
        if (user.isEmpty() || form["x_auth_password"].isNullOrEmpty()) {
            return MockResponse().setResponseCode(401).setBody("Invalid xAuth credentials.")
        }
        val token = "token${ids.incrementAndGet()}"
        instapaperTokens[token] = user
        return MockResponse().setBody("oauth_token=$token&oauth_token_secret=secret$token")
    }

    private fun instapaper(path: String, form: Map<String, String>): MockResponse {
        val bookmarkId = form["bookmark_id"]?.toLongOrNull()
        Regex("/api/1.1/bookmarks/(\\d+)/highlights").matchEntire(path)?.let { match ->
            val id = match.groupValues[1].toLong()
            bookmarks.getValue(id)
            return json(highlights.filter { it.bookmarkId == id }.map {
                mapOf("type" to "highlight", "highlight_id" to it.id, "bookmark_id" to it.bookmarkId, "text" to it.text,
                    "note" to it.note, "time" to 0, "position" to 0)
            })
        }
        return when (path) {
            "/api/1/bookmarks/add" -> {
                val url = form["url"].orEmpty()
                if (!url.startsWith("http://") && !url.startsWith("https://")) return error(400, 1240, "Invalid URL specified")
                val existing = bookmarks.values.firstOrNull { it.url == url }
                json(listOf(toJson(existing ?: addBookmark(url, url.substringAfter("://").substringBefore('/')))))
            }
            "/api/1.1/bookmarks/list" -> list(form["folder_id"] ?: "unread", form["have"].orEmpty(), form["limit"]?.toIntOrNull() ?: 25)
            "/api/1.1/bookmarks/get_text" -> {
                val bookmark = bookmarks.getValue(bookmarkId!!)
                json(mapOf("body" to bookmark.text, "title" to bookmark.title, "url" to bookmark.url,
                    "source_title" to bookmark.url.substringAfter("://").substringBefore('/'),
                    "first_text" to bookmark.text.replace(Regex("<[^>]*>"), "")))
            }
            "/api/1/bookmarks/star", "/api/1/bookmarks/unstar" -> update(bookmarkId) { it.starred = path.endsWith("/star") }
            "/api/1/bookmarks/archive" -> update(bookmarkId) { it.folderId = "archive" }
            "/api/1/bookmarks/unarchive" -> update(bookmarkId) { it.folderId = "unread" }
            "/api/1/bookmarks/move" -> {
                val folderId = form["folder_id"]
                if (folders.none { it.id.toString() == folderId }) return error(400, 1242, "Invalid or missing folder_id")
                update(bookmarkId) { it.folderId = folderId!! }
            }
            "/api/1/bookmarks/delete" -> {
                bookmarks.remove(bookmarkId) ?: return error(400, 1241, "Invalid or missing bookmark_id")
                json(emptyList<Any>())
            }
            "/api/1/folders/list" -> json(folders.map { folderJson(it) })
            "/api/1/folders/add" -> {
                val title = form["title"].orEmpty()
                when {
                    title.isBlank() -> error(400, 1250, "Invalid or missing title")
                    folders.any { it.title == title } -> error(400, 1251, "User already has a folder with this title")
                    else -> json(listOf(folderJson(addFolder(title))))
                }
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * A folder's bookmarks, less those the client has unchanged (have is id:hash:...); the ids the
     * client has that are no longer in the folder come back in delete_ids.
     */
    private fun list(folderId: String, have: String, limit: Int): MockResponse {
        val inFolder = bookmarks.values
            .filter { if (folderId == "starred") it.starred else it.folderId == folderId }
            .sortedByDescending { it.id }
            .take(limit)
        val held = have.split(',').filter { it.isNotEmpty() }.associate { it.split(':')[0].toLong() to it.split(':').getOrNull(1) }
        return json(mapOf(
            "user" to mapOf("type" to "user"),
            "bookmarks" to inFolder.filter { held[it.id] != it.hash }.map { toJson(it) },
            "highlights" to emptyList<Any>(),
            "delete_ids" to held.keys.filter { id -> inFolder.none { it.id == id } }
        ))
    }

    private fun update(bookmarkId: Long?, change: (StoredBookmark) -> Unit): MockResponse {
        val bookmark = bookmarks[bookmarkId] ?: return error(400, 1241, "Invalid or missing bookmark_id")
        change(bookmark)
        return json(listOf(toJson(bookmark)))
    }

    private fun toJson(b: StoredBookmark) = mapOf(
        "type" to "bookmark", "bookmark_id" to b.id, "url" to b.url, "title" to b.title, "description" to "",
        "hash" to b.hash, "progress" to b.progress, "progress_timestamp" to b.progressTimestamp,
        "starred" to if (b.starred) "1" else "0", "time" to b.time
    )

    private fun folderJson(f: StoredFolder) =
        mapOf("type" to "folder", "folder_id" to f.id, "title" to f.title, "sync_to_mobile" to 1, "position" to f.position)

    private fun pocket(path: String, body: String, request: RecordedRequest): MockResponse {
        val form = if (request.getHeader("Content-Type").orEmpty().startsWith("application/json")) {
            @Suppress("UNCHECKED_CAST")
            (gson.fromJson(body, Map::class.java) as Map<String, Any?>).mapValues { it.value?.toString().orEmpty() }
        } else {
            parseForm(body)
        }
        // Any non-empty consumer_key passes, whereas Pocket rejects keys it has not issued.
        if (form["consumer_key"].isNullOrEmpty()) return MockResponse().setResponseCode(400).setHeader("X-Error", "Missing consumer key.")
        return when (path) {
            "/v3/oauth/request" -> {
                val code = "code${ids.incrementAndGet()}"
                pocketCodes[code] = false
                json(mapOf("code" to code))
            }
            "/v3/oauth/authorize" -> {
                val code = form["code"].orEmpty()
                if (pocketCodes[code] != true) return MockResponse().setResponseCode(403).setHeader("X-Error", "User rejected code.")
                pocketCodes.remove(code)
                json(mapOf("access_token" to pocketAccount("reader"), "username" to "reader"))
            }
            "/v3/get" -> {
                if (!pocketTokens.containsKey(form["access_token"])) return MockResponse().setResponseCode(401)
                // Every stored bookmark comes back whatever state, favorite, count or since the
                // request sends, whereas Pocket's /v3/get filters by them.
                json(mapOf("status" to 1, "list" to bookmarks.values.associate { b ->
                    b.id.toString() to mapOf(
                        "item_id" to b.id, "resolved_id" to b.id, "given_url" to b.url, "resolved_url" to b.url,
                        "given_title" to b.title, "resolved_title" to b.title, "favorite" to if (b.starred) 1 else 0,
                        "status" to if (b.folderId == "archive") 1 else 0, "excerpt" to b.text.replace(Regex("<[^>]*>"), ""),
                        "top_image_url" to "", "time_added" to b.time, "time_updated" to b.time, "sort_id" to 0
                    )
                }))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun status(id: String?): MockResponse {
        val url = tweets[id] ?: return MockResponse().setResponseCode(404).setBody("{\"errors\":[{\"code\":144}]}")
        return json(mapOf("id_str" to id, "entities" to mapOf("urls" to listOf(mapOf("expanded_url" to url)))))
    }

    private fun error(httpCode: Int, code: Int, message: String) =
        MockResponse().setResponseCode(httpCode).setBody(gson.toJson(listOf(mapOf("type" to "error", "error_code" to code, "message" to message))))

    private fun json(value: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(value))

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }
}
