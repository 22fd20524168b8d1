/*
 * Wipes local data on logout. After an explicit confirmation and an active-device check, it queues
 * every known attachment blob, backup reference and the local account for retention deletion. It
 * then revokes the local device and runs retention recovery, whose count becomes the result.
 */
package com.daldato.shared.services

import com.daldato.shared.data.db.SaatvaDatabase

class SecurityOperationsService internal constructor(
    private val database: SaatvaDatabase,
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val recovery: RetentionRecoveryService,
) {
    suspend fun logoutAndWipe(confirmed: Boolean): Result<Int> = result {
        require(confirmed)
        trust.requireActive(trust.localDevice)
        // Attachment ids, chunk ids and expired blobs are merged and deduplicated, so each blob id
        // is enqueued once.
        val targets = state.transaction { s ->
            (s.attachments.keys.toList() + s.chunkedAttachments.values.flatMap { transfer -> transfer.reference.chunks.map { it.id } } + s.expiredAttachmentBlobs).distinct() to s.backupReferences.toList()
        }
        database.transaction {
            targets.first.forEach { database.saatvaDatabaseQueries.enqueueRetention("ATTACHMENT", it) }
            targets.second.forEach { database.saatvaDatabaseQueries.enqueueRetention("BACKUP", it) }
            database.saatvaDatabaseQueries.enqueueRetention("SQL", "local-account")
        }
        trust.revoke(trust.localDevice, trust.localDevice)
        recovery.recover().getOrThrow()
    }
}
