/*
 * Suspend contract for creating, fetching, listing and deleting encrypted backups, each outcome
 * wrapped in Result.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.BackupId

interface BackupRepository {
  suspend fun createBackup(backup: EncryptedBackup): Result<BackupId>
  suspend fun getBackup(id: BackupId): Result<EncryptedBackup?>
  suspend fun listBackups(): Result<List<BackupMetadata>>
  suspend fun deleteBackup(id: BackupId): Result<Unit>
}
