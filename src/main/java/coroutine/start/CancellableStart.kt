/*
 * Starts a suspend lambda, or resumes a suspended continuation, through its context's interceptor
 * with cancellable resumption. An exception thrown while doing so goes to the completion or caller
 * continuation instead of propagating.
 */
package coroutine.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.internal.resumeCancellableWith

internal fun <R, T> (suspend R.() -> T).startCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    try {
        // The coroutine is created unintercepted, wrapped by intercepted(), then resumed with Unit
        // so its body begins.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(
            Result.success(Unit), onCancellation
        )
    } catch (e: Throwable) {
        // A failure while starting completes the coroutine exceptionally
        completion.resumeWithException(e)
    }

internal fun Continuation<Unit>.resumeUnit(caller: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // A failure while resuming is reported to the caller
        caller.resumeWithException(e)
    }
}
