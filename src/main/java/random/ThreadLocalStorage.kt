package random

import java.util.Random

/** One Random for each thread. */
class ThreadLocalStorage : ThreadLocal<Random>() {
    /**
     * Made the first time each thread asks, so no two threads share one.
     */
    override fun initialValue(): Random = Random()
}
