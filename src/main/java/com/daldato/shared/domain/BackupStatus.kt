package com.daldato.shared.domain

/**
 * Returned by BackupClient.status; as a data class, equality compares both fields.
 */
data class BackupStatus(
    /** Whether backup is turned on. */
    val enabled: Boolean,
    /** Time of the last backup, or null if there has been none. */
    val lastBackupAt: Long?,
)
