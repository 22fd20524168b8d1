/*
 * Serializable record pairing a peer device with its Long expiry time.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class ExpiryDelta(
    val peer: DeviceId,
    val expiresAt: Long
)
