package random

import java.io.Serializable

public abstract class RandomSource {
    public abstract fun nextInt(): Int

    // Shared instance that delegates to the platform's default implementation
    public companion object Default : RandomSource(), Serializable {
        private val defaultInstance: RandomSource = StorageRandom()

        override fun nextInt(): Int =
            defaultInstance.nextInt()
    }
}
