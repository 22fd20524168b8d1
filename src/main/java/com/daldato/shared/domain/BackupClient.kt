package com.daldato.shared.domain

/**
 * Client contract for the backup feature. Results are wrapped in [Result].
 */
interface BackupClient {

    /**
     * Generates the user's recovery code. Returns the code that [restore]
     * later expects.
     */
    suspend fun generateCode(): Result<String>

    /**
     * Backs up the current local data now.
     */
    suspend fun backUpNow(): Result<Long>

    /**
     * Returns whether backup is enabled and when the last backup was made.
     */
    suspend fun status(): Result<BackupStatus>

    /**
     * Restores the backup using [code].
     */
    suspend fun restore(code: String): Result<Unit>

    /**
     * Confirms the recovery [code].
     */
    suspend fun confirm(code: String): Result<Unit>

    /**
     * Turns backup off.
     */
    suspend fun turnOff(): Result<Unit>
}
