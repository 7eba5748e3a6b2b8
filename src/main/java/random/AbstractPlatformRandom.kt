package random

import java.util.Random

/** A RandomSource over a java.util.Random that the subclass supplies. */
abstract class AbstractPlatformRandom : RandomSource() {
    /**
     * Read on every call to nextInt, so a getter may hand back a different Random each time.
     */
    abstract val impl: Random

    override fun nextInt(): Int = impl.nextInt()
}
