/*
 * Serializable reminder that ties its own id and text to a message and a dueAt value.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

@Serializable
public data class Reminder(
    val id: String,
    val message: MessageId,
    val dueAt: Long,
    val text: String,
)
