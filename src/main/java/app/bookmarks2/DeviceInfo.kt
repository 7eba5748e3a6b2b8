/*
 * Reports device facts such as the Play services version, the app's installer, whether the device
 * is an Amazon one and the network state, and reads Firebase Remote Config values. Each getRemote
 * method passes a key-specific getter to fetchRemoteConfig, which starts a fetch. When the fetch
 * completes it activates the fetched values if the fetch succeeded and hands the getter's result
 * to the callback either way. Package lookups log unexpected errors and return 0 or null instead
 * of throwing.
 */
package app.bookmarks2

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import timber.log.Timber
import com.google.android.gms.tasks.Task

/** Wrapper around details about the current device that may be changing. */
class DeviceInfo(private val context: Context) {

    private fun <T> fetchRemoteConfig(getValue: (e: FirebaseRemoteConfig) -> T, callback: (T) -> Unit) {
        // Below this version code, including the 0 returned when Play services is missing, nothing
        // is fetched and the callback is never called.
        if (getGmsVersionCode() < 9800000) return

        val config = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .build()
        config.setConfigSettingsAsync(configSettings)
        // The argument is the cache expiration in seconds, so values fetched within the last day
        // can be served from cache.
        config.fetch(86400)
                .addOnCompleteListener {
                    onFetchComplete(config, callback, getValue, it)
                }
    }

    private fun <T> onFetchComplete(config: FirebaseRemoteConfig, callback: (T) -> Unit, getValue: (e: FirebaseRemoteConfig) -> T, task: Task<*>) {
        if (task.isSuccessful) {
            config.activate()
            Timber.d("Fetch Succeeded")
        } else {
            Timber.d("Fetch Failed")
        }

        // After a failed fetch the getter reads whatever values were already active, or the
        // defaults.
        callback(getValue(config))
    }

    fun getGmsVersionCode(): Int {
        return try {
            val pInfo = context.packageManager.getPackageInfo("com.google.android.gms", 0)
            pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        } catch (t: Throwable) {
            Timber.e(t)
            0
        }
    }

    fun getGmsVersionName(): String? {
        return try {
            val pInfo = context.packageManager.getPackageInfo("com.google.android.gms", 0)
            val versionName = pInfo.versionName ?: "unknown"
            // Keeps major and minor, so "12.8.74" becomes "12.8", while a name without a dot, such
            // as the "unknown" fallback, is returned whole.
            val versionNameParts = versionName.split(".")
            if (versionNameParts.size < 2) versionName
            else "${versionNameParts[0]}.${versionNameParts[1]}"
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (t: Throwable) {
            Timber.e(t)
            null
        }
    }

    fun getInstallerPackage(): String? = try {
        context.packageManager.getInstallerPackageName("com.example.leaninstapaper")
    } catch (t: Throwable) {
        Timber.e(t)
        null
    }

    fun getRemoteBoolean(key: String, callback: (Boolean) -> Unit) = fetchRemoteConfig({ f -> f.getBoolean(key) }, callback)

    fun getRemoteLong(key: String, callback: (Long) -> Unit) = fetchRemoteConfig({ f -> f.getLong(key) }, callback)

    fun getRemoteString(key: String, callback: (String) -> Unit) = fetchRemoteConfig({ f -> f.getString(key) }, callback)

    /**
     * True if the installer matches the Amazon store package or the manufacturer is reported as
     * Amazon; a null installer only fails the first test.
     */
    fun isAmazonDevice(): Boolean = getInstallerPackage() == "com.amazon.venezia" || Build.MANUFACTURER == "Amazon"

    /** Returns whether a network connection is available or being established. */
    fun isNetworkConnected(): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        // A missing active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }
}
