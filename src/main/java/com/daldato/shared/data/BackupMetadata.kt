/*
 * Serializable summary of one backup, which listBackups returns in place of the encrypted payload.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.BackupId
import com.daldato.shared.domain.DeviceId
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * createdAt is written as ISO-8601 text through the named Instant serializer.
 */
@Serializable
data class BackupMetadata(
  val backupId: BackupId,
  @Serializable(with = InstantIso8601Serializer::class) val createdAt: Instant,
  val deviceId: DeviceId,
  val sizeBytes: Long,
  val version: Int,
)
