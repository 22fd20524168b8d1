/*
 * Holds a path, a size and a SHA-256 digest as one serializable record.
 */
package com.daldato.shared.data

import kotlinx.serialization.Serializable

@Serializable
data class BackupFileEntry(
    val path: String,
    val size: Long,
    val sha256: ByteArray,
)
