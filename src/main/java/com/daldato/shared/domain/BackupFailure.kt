package com.daldato.shared.domain

/** Failure reasons for [BackupClient] calls. */
enum class BackupFailure {
    /** Recovery code doesn't match. */
    WRONG_CODE,

    /** No backup exists. */
    NO_BACKUP,

    /** Target is not empty. */
    NOT_EMPTY,

    /** Backup service unavailable. */
    UNAVAILABLE,
}
