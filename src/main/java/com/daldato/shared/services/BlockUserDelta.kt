/*
 * Serializable value pairing a target user with a blocked or unblocked flag.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class BlockUserDelta(val target: UserId, val blocked: Boolean)
