/*
 * Supplies AbstractPlatformRandom with the Random returned by storage.get() on each read of impl.
 */
package random

import java.util.Random

class StorageRandom : AbstractPlatformRandom() {
    private val storage = ThreadLocalStorage()

    override val impl: Random
        get() = storage.get()
}
