package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from incoming frames; decoding fills in these defaults.
 */
@Serializable
private data class SyncFrame(
    val purpose: String = "saatva-sync-v1",
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val batch: SyncBatch? = null,
    val acknowledgedBatch: String? = null,
    val acknowledgedRoot: String? = null,
    val operationIds: List<String> = emptyList()
)
