package app.base

import a7.r_2

/**
 * Supplies the schedulers used for main-thread and background work, so they can be swapped as a
 * whole.
 */
interface SchedulerProvider {

    fun mainThread2(): r_2

    fun io2(): r_2

}
