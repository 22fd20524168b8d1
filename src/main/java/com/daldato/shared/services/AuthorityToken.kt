/*
 * Ties a digest to a device, with verified and expiry times stored as Longs.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class AuthorityToken(
    val digest: String,
    val device: DeviceId,
    val verifiedAt: Long,
    val expiresAt: Long,
)
