package analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class EventLogger {
    private val analytics: FirebaseAnalytics = t4.a_2.a(w5.a_2.a)

    fun logEvent(eventName: String, params: Map<String, String> = emptyMap()) {
        val bundle = Bundle().apply {
            // Every value is added as a string; a duplicate key cannot occur because params is a
            // map.
            params.forEach { (key, value) ->
                putString(key, value)
            }
        }

        analytics.logEvent(eventName, bundle)
    }

    /**
     * Same as calling with no params; the event is logged with an empty bundle.
     */
    fun logEvent(eventName: String) {
        logEvent(eventName, emptyMap())
    }
}
