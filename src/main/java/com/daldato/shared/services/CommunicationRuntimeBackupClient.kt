package com.daldato.shared.services

import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.shared.domain.BackupStatus
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.UUID
import com.daldato.shared.crypto.ContentProtection

/**
 * The real [BackupClient] for the mounted app.
 *
 * The recovery code, its pending twin and the time of the last backup live in
 * [CommunicationRuntime.protectedState].
 */
internal class CommunicationRuntimeBackupClient(
    private val runtime: CommunicationRuntime,
) : BackupClient {

    // Names of the entries kept in protected state.
    internal val keyName = "backup-recovery-key-v1"
    internal val pendingName = "backup-recovery-pending-v1"
    internal val lastName = "backup-last-v1"

    internal fun stored(name: String): ByteArray? = runtime.protectedState.get(name)

    override suspend fun status(): Result<BackupStatus> = result {
        BackupStatus(
            enabled = stored(keyName) != null,
            lastBackupAt = stored(lastName)?.decodeToString()?.toLongOrNull(),
        )
    }

    override suspend fun generateCode(): Result<String> = result { GenerateRecoveryCode(runtime, this)() }

    override suspend fun confirm(code: String): Result<Unit> = result { ConfirmRecoveryCode(runtime, this, code)() }

    /** A fresh temporary directory for one backup operation. */
    internal fun scratch(): File = Files.createTempDirectory("saatva-backup-").toFile()

    override suspend fun backUpNow(): Result<Long> = result { BackUpNow(runtime, this)() }

    override suspend fun restore(code: String): Result<Unit> = result {
        val services = runtime.services ?: throw BackupException(BackupFailure.UNAVAILABLE)
        // Parse before anything is touched; never overwrite a real history.
        val recoveryCode = RecoveryCode.parse(code) ?: throw BackupException(BackupFailure.WRONG_CODE)
        val destinationDir = scratch()
        try {
            val bytes = runtime.backend.downloadBackup().getOrThrow()
                ?: throw BackupException(BackupFailure.NO_BACKUP)
            // Checked after the download, so a missing backup reports NO_BACKUP even when
            // repositories exist.
            if (services.repositories.getAll().getOrThrow().isNotEmpty()) {
                throw BackupException(BackupFailure.NOT_EMPTY)
            }
            // A random id names the file that the store then reads back as this blob.
            val blobId = UUID.randomUUID().toString()
            try {
                destinationDir.resolve("$blobId.saatvabackup").writeBytes(bytes)
            } finally {
                bytes.fill(0)
            }
            val service = services.backups(FileEncryptedBackupBlobStore(destinationDir))
            service.restore(blobId, recoveryCode).getOrElse {
                // Every failure of the restore is reported as a wrong code.
                throw BackupException(BackupFailure.WRONG_CODE)
            }
            // The code used for the restore becomes this install's recovery key.
            runtime.protectedState.put(keyName, recoveryCode)
            // Ask for the pool to be reopened and bump the change counter so collectors reload.
            runtime.reopenRequested = true
            runtime.changed.value += 1
        } finally {
            recoveryCode.fill(0)
            destinationDir.deleteRecursively()
        }
    }

    override suspend fun turnOff(): Result<Unit> = result {
        // Clears both codes, so status reports unarmed and confirm fails with NO_PENDING_CODE.
        runtime.protectedState.delete(keyName)
        runtime.protectedState.delete(pendingName)
        // The local records of the backups made go with them.
        runtime.services?.repositories?.let { repositories ->
            repositories.listBackups().getOrThrow().forEach { repositories.deleteBackup(it.backupId).getOrThrow() }
            runtime.changed.value += 1
        }
    }
}

internal class GenerateRecoveryCode(
    private val runtime: CommunicationRuntime,
    private val session: CommunicationRuntimeBackupClient,
) {
    suspend operator fun invoke(): String {
        val code = ContentProtection.random(32)
        try {
            // Parked as pending; it only becomes active once the code is confirmed.
            runtime.protectedState.put(session.pendingName, code)
            // The return value is computed before the finally block zeroes the raw bytes.
            return RecoveryCode.format(code)
        } finally {
            code.fill(0)
        }
    }
}

internal class ConfirmRecoveryCode(
    private val runtime: CommunicationRuntime,
    private val session: CommunicationRuntimeBackupClient,
    private val code: String,
) {
    // A wrong code is signalled by a BackupException with WRONG_CODE.
    // The comparison is constant-time so the stored code cannot be probed.
    suspend operator fun invoke() {
        // With no pending code, such as after one was already confirmed, any typed code counts as
        // wrong.
        val pending = session.stored(session.pendingName)
            ?: throw BackupException(BackupFailure.WRONG_CODE)
        val typed = RecoveryCode.parse(code) ?: throw BackupException(BackupFailure.WRONG_CODE)
        try {
            if (!MessageDigest.isEqual(pending, typed)) {
                throw BackupException(BackupFailure.WRONG_CODE)
            }
            // The key is stored before pending is deleted, so a failure in between leaves the code
            // still confirmable.
            runtime.protectedState.put(session.keyName, pending)
            runtime.protectedState.delete(session.pendingName)
        } finally {
            pending.fill(0)
            typed.fill(0)
        }
    }
}

internal class BackUpNow(
    private val runtime: CommunicationRuntime,
    private val session: CommunicationRuntimeBackupClient,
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
            // Recorded locally, so the settings list the latest backup; the blob itself lives at
            // the backend.
            FileEncryptedBackupBlobStore(staging).read(handle).let { made ->
                services.repositories.queries.insertBackup(
                    handle, made.manifest.createdAt.toEpochMilliseconds(), made.manifest.deviceId.value,
                    made.payload.size.toLong(), made.manifest.version.toLong(),
                )
            }
            val now = System.currentTimeMillis()
            runtime.protectedState.put(session.lastName, now.toString().encodeToByteArray())
            runtime.changed.value += 1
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
