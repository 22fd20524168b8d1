/*
 * Serializable record tying a user's device to its key bytes, with flags for management rights,
 * revocation and development use.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input, and the generated equals compares
 * key by array reference, not content.
 */
@Serializable
data class AuthorityDevice(
    val user: UserId,
    val device: DeviceId,
    val key: ByteArray,
    val manage: Boolean,
    val revoked: Boolean = false,
    val registeredAt: Long? = null,
    val development: Boolean = false,
    val label: String = "",
)
