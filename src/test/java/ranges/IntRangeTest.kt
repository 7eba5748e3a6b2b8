/*
 * Checks IntRange membership, text, equality and hashing, and checks the step-driven
 * IntProgressionIterator, including progressions with no elements.
 */
package ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class IntRangeTest {

    @Test
    fun rangeIsInclusiveAndAllEmptyRangesAreEqual() {
        val range = IntRange(1, 3)
        assertEquals(listOf(false, true, true, false), listOf(0, 1, 3, 4).map(range::contains))
        assertFalse(range.isEmpty())
        assertEquals("1..3", range.toString())
        assertNotEquals(IntRange(1, 2), range)
        assertEquals(IntRange(1, 3).hashCode(), range.hashCode())
        assertTrue(IntRange.EMPTY.isEmpty())
        // With first 5 above last 2 the range is empty, so it equals EMPTY and its hashCode is -1.
        assertEquals(IntRange.EMPTY, IntRange(5, 2))
        assertEquals(-1, IntRange(5, 2).hashCode())
    }

    @Test
    fun iteratorGivesLastOnceThenThrowsAndIsEmptyWhenStepRunsAway() {
        val up = IntProgressionIterator(1, 7, 3)
        // From 1 by step 3 the values are 1, 4 and 7; 7 is the last, and after it nextInt throws.
        assertEquals(listOf(1, 4, 7), List(3) { up.nextInt() })
        assertFalse(up.hasNext())
        assertThrows(NoSuchElementException::class.java) { up.nextInt() }
        val down = IntProgressionIterator(3, 1, -2)
        assertEquals(listOf(3, 1), List(2) { down.nextInt() })
        assertFalse(IntProgressionIterator(5, 3, 1).hasNext())
        // A negative step with last above first gives no elements, as does a positive step with
        // last below first.
        val away = IntProgressionIterator(3, 5, -1)
        assertFalse(away.hasNext())
        assertThrows(NoSuchElementException::class.java) { away.nextInt() }
    }
}
