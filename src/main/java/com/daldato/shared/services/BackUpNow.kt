package com.daldato.shared.services

import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import java.io.File

internal class BackUpNow(
    private val runtime: CommunicationRuntime,
    private val session: BackupSession,
) {
    suspend operator fun invoke(): Long {
        val services = runtime.services ?: throw BackupException(BackupFailure.UNAVAILABLE)
        // A missing key is reported as UNAVAILABLE, like missing services, and both checks run
        // before any scratch directory is made.
        val key = session.stored(session.keyName) ?: throw BackupException(BackupFailure.UNAVAILABLE)
        val staging = session.scratch()
        var blob: ByteArray? = null
        try {
            val backups = services.backups(FileEncryptedBackupBlobStore(staging))
            val handle = backups.create(key).getOrThrow()
            blob = File(staging, "$handle.saatvabackup").readBytes()
            runtime.backend.uploadBackup(blob).getOrThrow()
            blob.fill(0)
            val now = System.currentTimeMillis()
            runtime.protectedState.put(session.lastName, now.toString().encodeToByteArray())
            return now
        } finally {
            // Still null if create or the read threw; otherwise it is wiped a second time, which
            // does no harm.
            blob?.fill(0)
            key.fill(0)
            // Wipe the staging directory so no backup artefact lingers.
            staging.deleteRecursively()
        }
    }
}
