/*
 * Describes one backup as a serializable record: version numbers, creation time written as
 * ISO-8601, source device, salt, per-file index, encrypted key and signature.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.DeviceId
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The serializer is generated from these properties, so renaming one changes the encoded field
 * name.
 */
@Serializable
data class BackupManifest(
    val version: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val createdAt: Instant,
    val deviceId: DeviceId,
    val appVersion: String,
    val schemaVersion: Int,
    val salt: ByteArray,
    val fileIndex: List<BackupFileEntry>,
    val encryptedKey: ByteArray,
    val signature: ByteArray
)
