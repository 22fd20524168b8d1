/*
 * Records which attachment a message uses and, when the message expires, queues its unshared
 * attachment blobs and its assemblies for deletion while zeroing their keys. recover later drains
 * those queues from LocalServiceStore, taking at most 32 blob ids and 32 assembly ids per call. It
 * deletes storage before dropping each id from its queue. Expiry must run first, or recover finds
 * nothing to clean.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.util.concurrent.CancellationException

class AttachmentRetentionService(
    private val blobs: EncryptedAttachmentStore,
    private val spool: TransactionalSecureStorage,
    private val state: LocalServiceStore
) {
    suspend fun recover(): Result<Int> = try {
        var cleaned = 0

        // Ids past the first 32 stay queued for a later call.
        val ciphertexts = state.transaction { it.expiredAttachmentBlobs.take(32) }
        ciphertexts.forEach { id ->
            spool.delete("attachment-$id")
            blobs.delete(id)
            // The id leaves the queue only after both deletes return, so an exception keeps it
            // queued for the next recover.
            state.transaction { data -> data.expiredAttachmentBlobs.remove(id) }
            cleaned += 1
        }

        val assemblies = state.transaction { it.expiredAttachmentAssemblies.take(32) }
        assemblies.forEach { id ->
            SecureAttachmentAssembly(spool, id).abort()
            state.transaction { data -> data.expiredAttachmentAssemblies.remove(id) }
            cleaned += 1
        }

        Result.success(cleaned)
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation is not turned into a failed Result.
        throw error
    } catch (error: CommunicationsException) {
        Result.failure(error)
    } catch (_: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (_: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
}

internal fun bindAttachment(state: LocalServiceState, message: String, attachment: String) {
    require(attachment in state.attachments || attachment in state.chunkedAttachments)
    val existing = state.attachmentBindings[message]
    // A message may be rebound to the same attachment but not to a different one, and a failed
    // require surfaces as IllegalArgumentException.
    require(existing == null || existing == setOf(attachment))
    state.attachmentBindings[message] = mutableSetOf(attachment)
}

internal fun expireAttachmentReferences(state: LocalServiceState, message: String) {
    val candidates = state.attachmentBindings.remove(message).orEmpty()
    // Only attachments no longer bound to any other message are expired.
    candidates.filter { id -> state.attachmentBindings.values.none { bound -> id in bound } }.forEach { id ->
        state.attachments.remove(id)?.let { reference ->
            state.expiredAttachmentBlobs += reference.id
            reference.key.fill(0)
        }
        state.chunkedAttachments.remove(id)?.let { transfer ->
            state.expiredAttachmentBlobs += transfer.reference.chunks.map(AttachmentChunk::id)
            transfer.reference.key.fill(0)
        }
    }
    // Assemblies are queued by message, without the sharing check applied above.
    state.expiredAttachmentAssemblies += state.attachmentAssemblies.remove(message).orEmpty()
}
