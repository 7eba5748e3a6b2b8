/*
 * Implements Settings on SharedPreferences, committing every write with apply(). Ints are not
 * stored as ints: putInt and the int getters go through the Long entry points, so an int and a
 * long under the same key share one stored value.
 */
package data

import android.content.SharedPreferences

class SharedPreferencesSettings(private val preferences: SharedPreferences) : Settings {

    override fun getInt(key: String): Int {
        return getIntWithDefault(key, 0)
    }

    /**
     * Widens to Long, so the key must later be read through getLong or the int getters, not as a
     * native int preference.
     */
    override fun putInt(key: String, value: Int) {
        putLong(key, value.toLong())
    }

    /**
     * Reads, adds one and writes back; a missing key counts as 0, so the first call stores 1L and
     * returns 1.
     */
    override fun incrementInt(key: String): Int {
        val value = getIntWithDefault(key, 0) + 1
        putInt(key, value)
        return value
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue.toLong())
    }

    override fun putLong(key: String, value: Long) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get sees the new value.
        preferences.edit().putLong(key, value).apply()
    }


    override fun getFloat(key: String, defaultValue: Float): Float {
        return preferences.getFloat(key, defaultValue.toFloat())
    }

    override fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun getStringOrNull(key: String): String? {
        return preferences.getString(key, null)
    }

    override fun getStringOrDefault(key: String, defaultValue: String): String {
        // The elvis covers a null from getString, whose Java result type is nullable, so the
        // declared non-null return holds.
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    override fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }

    override fun getBooleanOrFalse(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    /**
     * toInt keeps the low 32 bits, so a long such as 4294967297L written through putLong reads
     * back as 1.
     */
    fun getIntWithDefault(key: String, defaultValue: Int) =
        getLong(key, defaultValue.toLong()).toInt()
}
