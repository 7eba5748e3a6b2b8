/*
 * Replaces a tweet status link with the single link inside that tweet. expandUrl gets the numeric
 * id from extractTweetId, fetches the status JSON synchronously through TwitterStatusApi, and
 * passes it to parseExpandedUrl, which reads entities.urls. Every failure path returns the input
 * URL unchanged. Each lookup that reaches the API logs a twitter_get_status event with outcome
 * Success, Fail or Error.
 */
package twitter.expand

import analytics.EventLogger

import java.io.IOException
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class TwitterHelper(private val client: TwitterStatusApi, private val analytics: EventLogger) {

    /**
     * Returns expanded_url only when the tweet has exactly one URL entity; zero or several
     * entities, or malformed JSON, yield null.
     */
    private fun parseExpandedUrl(jsonString: String): String? {
        var expandedUrl: String? = null
        try {
            val jsonObject = JSONObject(jsonString)
            val urls = jsonObject.getJSONObject("entities").getJSONArray("urls")
            if (urls.length() == 1) {
                val urlObject = urls.getJSONObject(0)
                expandedUrl = urlObject.getString("expanded_url")
            }
        } catch (e: JSONException) {
            timber.log.Timber.w(e.message)
        }

        return expandedUrl
    }

    fun extractTweetId(url: String?): String? {
        // Check input
        var idOrNull: String? = null
        if (url == null) return null
        // The checks run on a lowercased copy, so only URLs containing twitter.com and status are
        // parsed; all others return null.
        val splitUrl = url.lowercase(Locale.getDefault())
        if (splitUrl.contains("twitter.com") && splitUrl.contains("status")) {
            // Dropping one trailing slash keeps the id as the last path segment.
            val splitUrl = if(splitUrl.endsWith("/")) {
                splitUrl.substring(0, splitUrl.length -1)
            } else {
                splitUrl
            }
            val paths = splitUrl.split("/".toRegex())
            if (paths.size < 2) {
                return null
            }
            var idAndQuery: String = paths[paths.size - 1]
            var id: String = idAndQuery
            if (idAndQuery.contains("?")) {
                val index = idAndQuery.indexOf('?')
                id = idAndQuery.substring(0, index)
            }
            val beforeId = paths[paths.size - 2]
            if (beforeId == "status" && id.matches(Regex("[0-9]+"))) {
                idOrNull = id
            }
        }

        return idOrNull
    }

    fun expandUrl(url: String): String {
        val idOrNull = extractTweetId(url)
        val id = idOrNull ?: return url
        timber.log.Timber.d("Found tweet id: $id")
        var expandedUrl: String

        try {
            // execute() runs the request synchronously on the calling thread; network failures
            // surface as IOException, which is caught below.
            val response = client.getStatus(id).execute()
            if (!response.isSuccessful) {
                timber.log.Timber.w("Error with twitter api :" + response.message())
                analytics.logEventWithParams("twitter_get_status", mapOf("outcome" to "Error"))
                return url
            }
            val body = response.body()
            // A successful response with no body returns the input URL without logging any event.
            if (body == null) {
                return url
            }
            val parseExpandedUrl = parseExpandedUrl(body)
            if (parseExpandedUrl == null) {
                analytics.logEventWithParams("twitter_get_status", mapOf("outcome" to "Fail"))
                return url
            }
            expandedUrl = parseExpandedUrl
            timber.log.Timber.d("Found url: $expandedUrl")
        } catch (e: IOException) {
            timber.log.Timber.e(e, "Error with twitter api")
            analytics.logEventWithParams("twitter_get_status", mapOf("outcome" to "Error"))
            return url
        }

        analytics.logEventWithParams("twitter_get_status", mapOf("outcome" to "Success"))
        return expandedUrl

    }
}
