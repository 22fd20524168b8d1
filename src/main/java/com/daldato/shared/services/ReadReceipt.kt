package com.daldato.shared.services

import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

/**
 * By default kotlinx.serialization omits the default purpose value when encoding unless
 * encodeDefaults is enabled.
 */
@Serializable
private data class ReadReceipt(val purpose: String = "saatva-read-v1", val message: MessageId)
