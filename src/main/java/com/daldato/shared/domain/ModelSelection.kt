/*
 * Pairs a text with a message id, which may be null, for kotlinx serialization.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelSelection(
    val message: MessageId?,
    val text: String,
)
