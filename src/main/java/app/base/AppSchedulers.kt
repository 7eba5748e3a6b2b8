package app.base

import a7.r_2

/**
 * Single shared provider; both schedulers are created once and the same instances are returned on
 * every call.
 */
object AppSchedulers : SchedulerProvider {

    private val ioScheduler: r_2 = u7.a_2.b()

    private val mainScheduler: r_2 = c7.a_2.a()

    override fun mainThread2(): r_2 {
        return mainScheduler
    }

    override fun io2(): r_2 {
        return ioScheduler
    }
}
