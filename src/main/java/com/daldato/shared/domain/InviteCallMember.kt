/*
 * Serializable request naming, by UserId, the user to invite.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class InviteCallMember(val userId: UserId)
