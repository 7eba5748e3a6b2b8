// Stand-in for Firebase Remote Config, which no registry here serves. There is no server: a value
// is its default (false, 0, "") unless set with setDefaultsAsync, and fetch and activate complete
// at once as real Tasks.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    private val values = java.util.concurrent.ConcurrentHashMap<String, Any>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        values.putAll(defaults)
        return Tasks.forResult(null)
    }

    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> = Tasks.forResult(null)

    fun activate(): Task<Boolean> = Tasks.forResult(true)

    /**
     * Only "true" counts here; real Remote Config also accepts "1", "yes" and "on".
     */
    fun getBoolean(key: String): Boolean = values[key]?.toString()?.toBoolean() ?: false

    fun getLong(key: String): Long = values[key]?.toString()?.toLongOrNull() ?: 0L

    fun getString(key: String): String = values[key]?.toString() ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
