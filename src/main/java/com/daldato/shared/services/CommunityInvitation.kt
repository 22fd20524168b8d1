/*
 * Serializable invitation that records the invited user, the issuing user and an expiry time.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class CommunityInvitation(
    val id: String,
    val user: UserId,
    val issuer: UserId,
    val expiresAt: Long,
)
