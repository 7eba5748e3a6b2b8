// Stand-in for Firebase Analytics, which no registry here serves: logEvent records each event in
// memory, in order, so that the app's events can be read back.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics private constructor() {

    val events: MutableList<Pair<String, Bundle>> = java.util.Collections.synchronizedList(mutableListOf())

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to (params ?: Bundle()))
    }

    companion object {
        @JvmStatic
        val instance = FirebaseAnalytics()
    }
}
