/*
 * Works through the retention jobs stored in the database, deletes the attachment, backup or SQL
 * data each job names, marks the job complete, and returns how many jobs it finished. Cleanup
 * starts only when the native storage flag holds the required value. An unknown job kind or a
 * missing store stops the run at that job, and jobs finished before it stay marked.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.data.EncryptedBackupBlobStore
import com.daldato.shared.data.db.SaatvaDatabase

class RetentionRecoveryService(
    private val database: SaatvaDatabase,
    private val blobs: EncryptedAttachmentStore?,
    private val spool: SecureStorage?,
    private val backups: EncryptedBackupBlobStore?,
    private val nativeStorage: SecureStorage,
) {
    suspend fun recover(): Result<Int> = result {
        val queries = database.saatvaDatabaseQueries
        val jobs = queries.retentionJobs().executeAsList()
        // With no jobs the check is skipped, so an empty queue returns 0. Otherwise a missing key,
        // or any value other than the single byte 2, fails the require.
        if (jobs.isNotEmpty()) require(
            nativeStorage.get("signal-initialized-v1")?.contentEquals(byteArrayOf(2)) == true
        ) {
            "Retire native identity before cleanup"
        }
        var completed = 0
        for (job in jobs) {
            when (job.kind) {
                "ATTACHMENT" -> {
                    checkNotNull(spool).delete("attachment-${job.reference}")
                    checkNotNull(blobs).delete(job.reference)
                    // The job is marked complete only after both deletions succeed, so a throw in
                    // either one leaves the job pending.
                    queries.completeRetention(job.kind, job.reference)
                    completed++
                }
                "BACKUP" -> {
                    checkNotNull(backups).delete(job.reference)
                    queries.completeRetention(job.kind, job.reference)
                    completed++
                }
                "SQL" -> {
                    // The spool is cleared outside the transaction, so a rollback of the wipes
                    // does not bring its contents back.
                    spool?.clear()
                    database.transaction {
                        queries.secureLegacyDeletion()
                        queries.wipeCommunities()
                        queries.unlinkLastMessages()
                        queries.wipeConversations()
                        queries.wipeCalls()
                        queries.wipeContacts()
                        queries.wipeTranscripts()
                        queries.wipeSummaries()
                        queries.wipeBackups()
                        queries.wipeConsents()
                        queries.wipeOnboarding()
                        queries.wipeSync()
                        queries.wipeQueue()
                        queries.wipeReminders()
                        queries.retireKeyReferences()
                        queries.finishRestore()
                        queries.wipeExpiry()
                        queries.wipeUsers()
                    }
                    queries.completeRetention(job.kind, job.reference)
                    completed++
                }
                else -> error("Unsupported retention operation")
            }
        }
        completed
    }
}
