/*
 * Serializable record holding the single user that a community invite concerns.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class CommunityInvite(val user: UserId)
