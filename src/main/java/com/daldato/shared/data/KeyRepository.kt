package com.daldato.shared.data

import com.daldato.shared.crypto.SenderKey
import com.daldato.shared.crypto.Session
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupId

/**
 * Persistence boundary for all cryptographic key material.
 *
 * Callers MUST treat returned values as sensitive and never log them.
 *
 * Methods are suspend functions; failures are reported through [Result].
 */
interface KeyRepository {
    suspend fun storeIdentityKey(purpose: String, keyMaterial: ByteArray): Result<Unit>
    /**
     * Success with null means no key is stored for that purpose; a failed Result means the lookup
     * itself failed.
     */
    suspend fun getIdentityKey(purpose: String): Result<ByteArray?>

    /**
     * Sessions are keyed by the pair of conversation and sender device, so each sender device has
     * its own session per conversation.
     */
    suspend fun storeSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId, session: Session): Result<Unit>
    suspend fun getSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId): Result<Session?>

    /**
     * Sender keys are keyed by group plus sender device.
     */
    suspend fun storeSenderKey(groupId: GroupId, senderDeviceId: DeviceId, senderKey: SenderKey): Result<Unit>
    suspend fun getSenderKey(groupId: GroupId, senderDeviceId: DeviceId): Result<SenderKey?>

    /**
     * Rewraps all stored key material under a new master key.
     */
    suspend fun rotateKeys(newMasterKey: ByteArray): Result<Unit>
}
