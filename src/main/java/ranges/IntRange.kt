package ranges

class IntRange(start: Int, endInclusive: Int) : k8.a_2(start, endInclusive, 1) {
    val startInclusive: Int
        get() = d()

    val endInclusive: Int
        get() = e()

    /**
     * Inclusive at both ends, e.g. 3 is contained in 1..3.
     */
    fun contains(start: Int): Boolean = start in d()..e()

    override fun isEmpty(): Boolean = d() > e()

    /**
     * All empty ranges are equal, e.g. 1..0 equals 5..2, so hashCode gives every empty range -1.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() || d() == other.d() && e() == other.e())

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * d() + e()

    override fun toString(): String = "${d()}..${e()}"

    companion object {
        /**
         * Start above end makes this empty.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
