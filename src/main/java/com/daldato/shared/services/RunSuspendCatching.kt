package com.daldato.shared.services

import kotlin.coroutines.cancellation.CancellationException

/**
 * Like runCatching, but cancellation is rethrown so a cancelled coroutine is never reported as a
 * failed result.
 */
inline fun <T> runSuspendCatching(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}
