/*
 * Runs a suspending action and wraps its outcome in a Result, mapping known exception types onto
 * ApplicationFailure codes.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.MessagingFailure
import com.daldato.shared.crypto.MessagingSecurityException
import com.daldato.shared.domain.BackupException
import com.daldato.shared.messaging.EncryptedTransportException
import java.util.concurrent.CancellationException

suspend fun <T> result(action: suspend () -> T): Result<T> = try {
    Result.success(action())
} catch (exception: CancellationException) {
    throw exception
} catch (exception: ApplicationServiceException) {
    Result.failure(exception)
} catch (exception: BackupException) {
    Result.failure(exception)
} catch (exception: MessagingSecurityException) {
    Result.failure(
        ApplicationServiceException(
            if (exception.reason == MessagingFailure.UNTRUSTED_IDENTITY) {
                ApplicationFailure.IDENTITY_CHANGED
            } else {
                ApplicationFailure.CRYPTO
            }
        )
    )
} catch (exception: EncryptedTransportException) {
    Result.failure(ApplicationServiceException(ApplicationFailure.TRANSPORT))
} catch (exception: SecurityException) {
    Result.failure(ApplicationServiceException(ApplicationFailure.UNAUTHORIZED))
} catch (exception: IllegalArgumentException) {
    Result.failure(ApplicationServiceException(ApplicationFailure.INVALID_INPUT))
} catch (exception: Exception) {
    Result.failure(ApplicationServiceException(ApplicationFailure.UNAVAILABLE))
}
