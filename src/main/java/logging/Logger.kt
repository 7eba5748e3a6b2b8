/*
 * Forwards messages and throwables to Timber at verbose, debug, info, warn and error levels; d and
 * debug behave the same way.
 */
package logging

import timber.log.Timber

/**
 * The app's log, written through Timber.
 */
object Logger {
    fun log(message: String) = Timber.v(message)

    fun d(message: String) = Timber.d(message)

    fun debug(message: String) = Timber.d(message)

    fun info(message: String) = Timber.i(message)

    fun warn(t: Throwable, message: String? = null) = Timber.w(t, message)

    fun e(t: Throwable) = Timber.e(t)

    fun error(t: Throwable, message: String? = null) = Timber.e(t, message)
}
