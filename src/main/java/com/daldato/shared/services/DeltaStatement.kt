package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * A single sync delta for one entity, stamped with its origin device and clock.
 */
@Serializable
private data class DeltaStatement(
    val purpose: String = "saatva-delta-v1",
    val id: String,
    val origin: DeviceId,
    val clock: Long,
    val kind: DeltaKind,
    val entityId: String,
    val payload: ByteArray
)
