/*
 * Checks isExpired: a time 60 s old is expired under a 30 s limit, and the current time is not.
 */
package app.bookmarks2

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeUtilsTest {

    @Test
    fun expiredOnlyWhenOlderThanTheDiff() {
        val now = System.currentTimeMillis()
        assertEquals(listOf(true, false), listOf(isExpired(now - 60_000, 30_000), isExpired(now, 30_000)))
    }
}
