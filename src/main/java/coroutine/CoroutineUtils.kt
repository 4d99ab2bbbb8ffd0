/*
 * Creates a coroutine that, once resumed, starts a suspend lambda with a given receiver and hands
 * its outcome to the completion. The file suppresses visibility checks so it can reach internal
 * standard-library continuation classes. Compiled lambdas already extend BaseContinuationImpl and
 * build their own coroutine through create. Any other function object is wrapped in a small
 * two-state continuation. unintercept returns the intercepted continuation for a ContinuationImpl
 * and returns the receiver unchanged otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

// Creates a not yet started coroutine for the suspend function without intercepting its completion.
fun <T, R> (suspend (T) -> R).createCoroutine(receiver: T, completion: Continuation<R>): Continuation<Unit> {
    // The completion passes through the debug probe hook first, and every branch below resumes the
    // returned continuation.
    val probeCompletion = probeCoroutineCreated(completion)
    return when (this) {
        is BaseContinuationImpl -> create(receiver, probeCompletion)
        else -> {
            val context = probeCompletion.context
            // An empty context gets a RestrictedContinuationImpl; any other context gets a
            // ContinuationImpl built with that context, which is a class that supports
            // interception.
            if (context === EmptyCoroutineContext)
                object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                    // 0 means not yet started, 1 means the lambda was invoked, and any later
                    // resume throws.
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.getOrThrow() // rethrows a failure the coroutine was started with
                                (this@createCoroutine as Function2<T, Continuation<Any?>, Any?>).invoke(receiver, this)
                            }
                            // This branch runs only if the invoke above returned the suspension
                            // marker and the lambda later resumed this wrapper; its value or
                            // failure is passed on.
                            1 -> {
                                label = 2
                                result.getOrThrow() // this is the result.
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            else
                object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.getOrThrow() // rethrows a failure the coroutine was started with
                                (this@createCoroutine as Function2<T, Continuation<Any?>, Any?>).invoke(receiver, this)
                            }
                            1 -> {
                                label = 2
                                result.getOrThrow() // this is the result.
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
        }
    }
}

/**
 * Casts safely, so continuations that are not ContinuationImpl fall through to the elvis and come
 * back as they are.
 */
public fun <T> Continuation<T>.unintercept(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
