package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.util.concurrent.CancellationException

const val DISCOVERY_PER_ACCOUNT_HOUR = 60
const val DISCOVERY_PER_DEVICE_HOUR = 30
const val DISCOVERY_MISSES_PER_ACCOUNT_HOUR = 10

/**
 * Maps any failure to a CommunicationsException result: IllegalArgumentException, including a
 * failed require, becomes INVALID_INPUT and any other Exception becomes STORAGE_FAILURE.
 */
inline fun <T> coreResultSync(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (cancellation: CancellationException) {
    // Rethrown rather than wrapped, so cancellation still stops the caller. It must come before
    // the Exception catch, which would otherwise swallow it.
    throw cancellation
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}

/**
 * Suspending form of coreResultSync, with the same mapping.
 */
suspend inline fun <T> coreResult(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (cancellation: CancellationException) {
    throw cancellation
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}
