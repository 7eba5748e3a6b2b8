/*
 * Tests the coroutine start helpers by running suspend String-receiver blocks against one shared
 * completion, which stores each Result it receives in result. Every assertion reads that field
 * right after the call, so it passes only if the block has completed before the helper returns.
 * The file-wide suppression lets the test build ScopeCoroutine, which kotlinx.coroutines keeps
 * internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.start

import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine

class StartTest {
    private var result: Result<Any?>? = null
    private val completion = Continuation<Any?>(EmptyCoroutineContext) { result = it }
    private val length: suspend String.() -> Any? = { length }
    /**
     * Throws with the receiver as its message, so "c" and "u" show which call's failure result
     * holds, rather than a stale earlier one.
     */
    private val failing: suspend String.() -> Any? = { throw IllegalStateException(this) }

    @Test
    fun startersRunTheBlockAndCompleteWithItsValueOrItsThrow() {
        length.startCancellable("abc", completion)
        assertEquals(3, result!!.getOrThrow())
        length.startUndispatched("ab", completion)
        assertEquals(2, result!!.getOrThrow())
        failing.startCancellable("c", completion)
        assertEquals("c", result!!.exceptionOrNull()!!.message)
        failing.startUndispatched("u", completion)
        assertEquals("u", result!!.exceptionOrNull()!!.message)
    }

    @Test
    fun resumeUnitRunsTheCoroutineAndReportsAFailedResumeToTheCaller() {
        val coroutine = suspend { "done" }.createCoroutine(completion)
        var callerGot: Result<Any?>? = null
        val caller = Continuation<Any?>(EmptyCoroutineContext) { callerGot = it }
        coroutine.resumeUnit(caller)
        assertEquals("done", result!!.getOrThrow())
        // The continuation from createCoroutine throws IllegalStateException when it is resumed a
        // second time; the test expects resumeUnit to hand that failure to caller instead of
        // throwing it.
        coroutine.resumeUnit(caller)
        assertTrue(callerGot!!.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun runUndispatchedReturnsTheValueOrRethrows() {
        assertEquals(1, runUndispatched(ScopeCoroutine(EmptyCoroutineContext, completion), "x", length))
        assertThrows(IllegalStateException::class.java) {
            runUndispatched(ScopeCoroutine(EmptyCoroutineContext, completion), "x", failing)
        }
    }
}
