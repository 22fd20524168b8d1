/*
 * Checks input and caller identity for direct blob transfers, then delegates to DirectBlobStore
 * and wraps outcomes in a Result. Both calls authenticate the token to get the caller's user id;
 * upload passes sender and recipient as readers, download reads as the caller. Cancellation is
 * rethrown; other errors map to failure codes.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.UserId
import java.util.UUID
import java.util.concurrent.CancellationException

internal class DirectBlobAuthority(
    private val identity: IdentityAuthority,
    private val store: DirectBlobStore,
) {
    suspend fun upload(token: String, id: String, recipient: UserId, ciphertext: ByteArray): Result<Unit> = try {
        // Accepts 17 through 4,194,320 ciphertext bytes; any failed require here becomes
        // INVALID_INPUT.
        requireBlobId(id); requireAccount(recipient); require(ciphertext.size in 17..(4 * 1_048_576 + 16))
        val sender = identity.authenticate(token).getOrThrow().userId
        require(recipient != sender)
        // check throws IllegalStateException, so a recipient with no devices reports
        // STORAGE_FAILURE, not INVALID_INPUT.
        check(identity.recipientDevices(token, recipient).getOrThrow().isNotEmpty())
        store.put(id, sender, setOf(sender, recipient), ciphertext)
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
    suspend fun download(token: String, id: String): Result<ByteArray> = try {
        requireBlobId(id); Result.success(store.get(id, identity.authenticate(token).getOrThrow().userId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
}
/**
 * Accepts only the canonical lowercase UUID form, so a string that parses but formats differently
 * is rejected.
 */
internal fun requireBlobId(id: String) { require(UUID.fromString(id).toString() == id) { "Invalid attachment id" } }
internal fun requireAccount(user: UserId) { require(user.value.length in 1..128 && user.value.all { it.isLetterOrDigit() || it == '-' || it == '_' }) }
