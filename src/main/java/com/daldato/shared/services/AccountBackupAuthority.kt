/*
 * Guards per-user backup upload and download with token authentication, and keys the stored bytes
 * by the authenticated user's id in an AccountBackupStore. Both methods turn thrown exceptions
 * into a Result. Cancellation is rethrown, CommunicationsException is passed through,
 * IllegalArgumentException becomes INVALID_INPUT, and anything else becomes STORAGE_FAILURE.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.util.concurrent.CancellationException

class AccountBackupAuthority(
    private val identity: IdentityAuthority,
    private val store: AccountBackupStore,
) {
    suspend fun upload(token: String, file: ByteArray): Result<Unit> = try {
        // The size check runs before authentication, so a 31-byte file, or one over MAX_FILE,
        // fails with INVALID_INPUT without calling identity.
        require(file.size in 32..MAX_FILE)
        store.put(identity.authenticate(token).getOrThrow().userId, file)
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Cancellation must come before the Exception catch, or coroutine cancellation would be
        // swallowed into a STORAGE_FAILURE result.
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    suspend fun download(token: String): Result<ByteArray?> = try {
        // A null from the store is returned as a successful null, not as a failure.
        Result.success(store.get(identity.authenticate(token).getOrThrow().userId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    companion object {
        /**
         * 12 * 1024 * 1024 = 12,582,912 bytes, the inclusive upper bound for upload.
         */
        const val MAX_FILE = 12 * 1024 * 1024
    }
}
