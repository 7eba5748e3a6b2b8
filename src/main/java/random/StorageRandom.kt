package random

import java.util.Random

class StorageRandom : j8.a_2() {
    private val storage = ThreadLocalStorage()

    /**
     * Each thread gets its own Random from the thread-local storage.
     */
    override fun c(): Random = storage.get()
}
