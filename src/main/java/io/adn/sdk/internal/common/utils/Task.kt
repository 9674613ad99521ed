/*
 * Coroutine and Result helpers: suspending on a Play services Task, chaining Results, retrying a
 * suspending operation, and running a block only when every argument is non-null.
 */
package io.adn.sdk.internal.common.utils

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun <T> Task<T>.await() = suspendCoroutine<T> { continuation ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            // A failed task that carries no exception still resumes the coroutine, with a generic
            // error, so the waiting caller ends its wait.
            val exception = task.exception ?: RuntimeException("Unknown task exception")
            continuation.resumeWithException(exception)
        }
    }
}

internal inline fun <T : Any, R : Any> Result<T>.flatMap(transform: (T) -> Result<R>): Result<R> =
    exceptionOrNull()?.let {
        Result.failure(it)
    } ?: transform(getOrThrow())

internal suspend fun <T> retryOperation(attempts: Int = 2, operation: suspend () -> T): T {
    // With the default of 2, the first failure is swallowed and the last call runs outside the
    // try, so its exception reaches the caller; attempts of 1 or less means one call.
    repeat(attempts - 1) {
        try {
            return operation()
        } catch (e: Throwable) {
            // Just ignore the exception and retry.
        }
    }
    return operation()
}

internal inline fun <T1 : Any, T2 : Any, T3 : Any, R : Any> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    block: (T1, T2, T3) -> R?
): R? {
    return if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
}

internal inline fun <T1 : Any, T2 : Any, R : Any> safeLet(
    p1: T1?,
    p2: T2?,
    block: (T1, T2) -> R?
): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}
