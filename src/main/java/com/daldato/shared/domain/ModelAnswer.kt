/*
 * Serializable model reply holding the text, the source message ids and an optional summary.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelAnswer(
    val text: String,
    val sourceMessages: List<MessageId> = emptyList(),
    val summary: ModelSummary? = null,
) {
    /**
     * Keeps the text and summary out of string output.
     */
    override fun toString(): String = "ModelAnswer(redacted)"
}
