package com.daldato.shared.crypto

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.UserProfile
import kotlinx.serialization.Serializable

/**
 * Result of an identity operation
 */
@Serializable
data class IdentityResult(
    val success: Boolean,
    val userProfile: UserProfile?,
    val device: Device?,
    val error: String?
)
