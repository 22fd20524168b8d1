/*
 * Carries restored message text with its conversation, sender device and envelope hash.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Decoding may omit quiet, which then defaults to false.
 */
@Serializable data class RestoredMessageText(
	val conversation: ConversationId, val sender: DeviceId,
	val envelopeHash: ByteArray, val text: String, val quiet: Boolean = false,
)
