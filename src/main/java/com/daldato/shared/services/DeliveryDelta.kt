/*
 * Wraps one MessageStatus in a serializable value for encoding a delivery status.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageStatus
import kotlinx.serialization.Serializable

@Serializable
data class DeliveryDelta(val status: MessageStatus)
