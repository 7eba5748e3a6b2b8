/*
 * Sends a named event to Firebase Analytics after copying each string parameter into a Bundle;
 * logEvent is the parameter-free form, which delegates with an empty map.
 */
package analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class EventLogger {
    private val analytics: FirebaseAnalytics = Firebase.analytics

    fun logEventWithParams(eventName: String, params: Map<String, String> = emptyMap()) {
        val bundle = Bundle().apply {
            params.forEach { (key, value) ->
                putString(key, value)
            }
        }

        analytics.logEvent(eventName, bundle)
    }

    fun logEvent(eventName: String) {
        logEventWithParams(eventName, emptyMap())
    }
}
