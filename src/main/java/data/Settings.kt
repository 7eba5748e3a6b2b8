/*
 * Declares typed get and put operations on string keys, plus clear and incrementInt, which returns
 * an Int. Some getters take a caller default; getInt and getStringOrNull take none.
 */
package data

interface Settings {

    fun getInt(key: String): Int

    fun putInt(key: String, value: Int)

    fun incrementInt(key: String): Int

    fun getLong(key: String, defaultValue: Long): Long

    fun putLong(key: String, value: Long)

    fun getFloat(key: String, defaultValue: Float): Float

    fun putFloat(key: String, value: Float)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean)

    fun getStringOrNull(key: String): String?

    fun getStringOrDefault(key: String, defaultValue: String): String

    /**
     * The value is nullable, so callers may pass null.
     */
    fun putString(key: String, value: String?)

    fun clear()

    fun getBooleanOrFalse(key: String): Boolean
}
