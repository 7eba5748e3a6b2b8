@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs [this] in the current thread within the context of [completion].
 */
internal fun <R, T> (suspend R.() -> T).startUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    // The probe may wrap completion for debug tracking, so every result must go to the returned
    // continuation.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // Installs the context's thread-local elements for the synchronous part of the block;
        // finally restores them even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw completes the coroutine exceptionally instead of propagating to
        // whoever started it.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will complete the continuation itself later.
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs [block] on [cont] in the current thread, after registering [cont] as a child of its parent job.
 *
 * Returns the final state, or [COROUTINE_SUSPENDED] while it is not complete yet.
 */
internal fun <T, R> runUndispatched(cont: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    // Must come before the block runs, so cancellation of the parent reaches cont during the
    // block.
    cont.initParentJob()
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, cont)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // Completion may have to wait for children. The caller then sees a suspension and the result
    // arrives later.
    val state = cont.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        // Rethrows with the stack trace recovered against uCont.
        throw recoverStackTrace(state.cause, cont.uCont)
    }
    return state.unboxState()
}
