/*
 * Checks that RandomSource.Default yields varied ints across 20 calls, and that a StorageRandom
 * gives each thread a Random of its own, reused on that thread.
 */
package random

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Random
import kotlin.concurrent.thread

class StorageRandomTest {

    @Test
    fun defaultGivesAnIntPerCallAndEachThreadItsOwnRandom() {
        assertTrue(List(20) { RandomSource.Default.nextInt() }.toSet().size > 1)
        val source = StorageRandom()
        val mine = source.impl
        assertSame(mine, source.impl)
        var other: Random? = null
        thread { other = source.impl }.join()
        assertNotSame(mine, other)
    }
}
