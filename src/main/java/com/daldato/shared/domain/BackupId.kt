package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Identifier of a backup; [generate] creates a random UUID-based one.
 */
@Serializable
data class BackupId(val value: String) {
    companion object {
        /**
         * Each call returns a fresh random UUID string of 36 characters.
         */
        fun generate(): BackupId = BackupId(UUID.randomUUID().toString())
    }
}
