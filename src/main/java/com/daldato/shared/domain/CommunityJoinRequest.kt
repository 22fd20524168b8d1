/*
 * Serializable record of one user's request to join a group, with timestamp.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class CommunityJoinRequest(
    val group: String,
    val user: UserId,
    val at: Long,
)
