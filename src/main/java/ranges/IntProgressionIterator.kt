/*
 * Steps from first by step, yielding last exactly once. hasNext starts false when step points away
 * from last, as with first 5, last 1 and step 1.
 */
package ranges

import kotlin.collections.IntIterator

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement = last
    private var hasNext = !if (step > 0) first > last else first < last
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Stops only on equality, so last must be reachable in whole steps: 1, 7, step 3 yields 1,
        // 4, 7.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}
