/*
 * Abstracts where Rx work runs: on the main thread or on IO.
 */
package app.base

import io.reactivex.Scheduler

interface SchedulerProvider {

    fun mainThread(): Scheduler

    fun io(): Scheduler

}
