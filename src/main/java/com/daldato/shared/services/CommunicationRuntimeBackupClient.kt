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
    private val keyName = "backup-recovery-key-v1"
    private val pendingName = "backup-recovery-pending-v1"
    private val lastName = "backup-last-v1"

    private fun stored(name: String): ByteArray? = runtime.protectedState.get(name)

    override suspend fun status(): Result<BackupStatus> = result {
        BackupStatus(
            armed = stored(keyName) != null,
            lastBackupEpochMillis = stored(lastName)?.decodeToString()?.toLongOrNull(),
        )
    }

    override suspend fun generateCode(): Result<String> = result {
        val epochMillis = runtime.client.serverEpochMillis()
        val code = runtime.recoveryFactory(epochMillis)
        // Kept as pending until the user confirms it.
        runtime.protectedState.put(pendingName, code.encodeToByteArray())
        code
    }

    override suspend fun confirm(code: String): Result<Unit> = result {
        // A missing pending code is reported before the typed code is parsed.
        val pending = stored(pendingName) ?: throw BackupException(BackupFailure.NO_PENDING_CODE)
        val typed = RecoveryCode.parse(code) ?: throw BackupException(BackupFailure.WRONG_CODE)
        val shown = RecoveryCode.parse(pending.decodeToString())
            ?: throw BackupException(BackupFailure.CORRUPTED)
        // MessageDigest.isEqual takes time that does not depend on where the two codes first
        // differ.
        if (!MessageDigest.isEqual(typed, shown)) {
            throw BackupException(BackupFailure.WRONG_CODE)
        }
        // Arm only once the typed code matches the shown one.
        runtime.client.armBackup(typed)
        runtime.protectedState.put(keyName, typed)
        // The pending code is dropped only after both steps succeed.
        runtime.protectedState.delete(pendingName)
    }

    /** A fresh temporary directory for one backup operation. */
    private fun scratch(): File = Files.createTempDirectory("saatva-backup-").toFile()

    override suspend fun backUpNow(): Result<Long> = result {
        val services = runtime.services ?: throw BackupException(BackupFailure.UNAVAILABLE)
        val keyBytes = stored(keyName) ?: throw BackupException(BackupFailure.NO_KEY)
        val epochMillis = runtime.client.serverEpochMillis()

        // Sealed bytes are read, uploaded, wiped, and their directory deleted here.
        val destinationDir = scratch()
        try {
            val service = services.backups(FileEncryptedBackupBlobStore(destinationDir))
            val sealed = service.create(keyBytes, epochMillis).getOrThrow()
            val blobId = sealed.manifest.blobId
            val bytes = destinationDir.resolve("$blobId.saatvabackup").readBytes()
            try {
                runtime.client.uploadBackup(commitmentDigest(sealed.commitment), bytes)
            } finally {
                // Zeroed whether the upload succeeds or throws.
                bytes.fill(0)
            }
        } finally {
            destinationDir.deleteRecursively()
        }
        // Written only after the upload returned and cleanup ran, so a failed upload leaves the
        // previous backup time unchanged.
        runtime.protectedState.put(lastName, epochMillis.toString().encodeToByteArray())
        epochMillis
    }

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
    }
}
