// Uses internal coroutine machinery of the standard library and kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed

/**
 * Starts the suspend function on the current thread without a dispatcher, with the completion
 * context's thread-context elements installed only for the synchronous start.
 */
@PublishedApi
internal fun <T> (suspend (T) -> Any?).startUndispatched(
    receiver: T,
    completion: Continuation<Any?>
) {
    val probed = probeCoroutineCreated(completion)
    val result = try {
        val context = probed.context
        val oldValue = updateThreadContext(context, null)
        try {
            probeCoroutineResumed(probed)
            startCoroutineUninterceptedOrReturn(receiver, probed)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (exception: Throwable) {
        probed.resumeWith(Result.failure(exception))
        return
    }
    // When the block suspended, the block itself resumes completion later, so only an immediate
    // result is passed on here.
    if (result !== COROUTINE_SUSPENDED) {
        probed.resumeWith(Result.success(result))
    }
}

@PublishedApi
internal fun <T> invokeInScope(
    scope: ScopeCoroutine<Any?>,
    receiver: T,
    block: suspend T.() -> Any?
): Any? {
    val transient: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (exception: Throwable) {
        // Wrapping the exception lets makeCompletingOnce apply the scope's normal completion rules
        // before it is rethrown below.
        CompletedExceptionally(exception)
    }
    if (transient === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val resolved = scope.makeCompletingOnce(transient)
    return when {
        // Children of the scope are still active, so the caller suspends until the scope finishes.
        resolved === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        resolved is CompletedExceptionally -> throw resolved.cause
        else -> resolved.unboxState()
    }
}
