/*
 * Serializable pairing of a backup manifest with raw payload and mac bytes.
 */
package com.daldato.shared.data

import kotlinx.serialization.Serializable

@Serializable
data class EncryptedBackup(
    val manifest: BackupManifest,
    val payload: ByteArray,
    val mac: ByteArray,
)
