/*
 * Supplies the RxJava IO scheduler and the Android main-thread scheduler through
 * SchedulerProvider, each fetched once and then reused.
 */
package app.base

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object AppSchedulers : SchedulerProvider {

    private val ioScheduler: Scheduler = Schedulers.io()

    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()

    override fun mainThread(): Scheduler {
        return mainScheduler
    }

    override fun io(): Scheduler {
        return ioScheduler
    }
}
