/*
 * Defines an inclusive Int range with step 1 on top of IntProgression. Every empty range equals
 * every other and hashes to -1; EMPTY is 1..0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ranges

class IntRange(start: Int, endInclusive: Int) : kotlin.ranges.IntProgression(start, endInclusive, 1) {
    val startInclusive: Int
        get() = first

    val endInclusive: Int
        get() = last

    /**
     * Both ends are inclusive, so 3..3 contains only 3.
     */
    fun contains(value: Int): Boolean = value in first..last

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

    /**
     * For a non-empty range this is 31 * first + last, so 2..5 hashes to 67.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * first + last

    override fun toString(): String = "${first}..${last}"

    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
