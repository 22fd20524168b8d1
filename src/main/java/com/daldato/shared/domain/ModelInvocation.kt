/*
 * Holds one serializable request to a model feature, with optional prompt, selections, language,
 * persona, prior turns and memories that default to empty or null.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelInvocation(
    val id: String,
    val feature: ModelFeature,
    val userInitiated: Boolean,
    val selections: List<ModelSelection> = emptyList(),
    val prompt: String? = null,
    val targetLanguage: LanguageCode? = null,
    val persona: ModelPersona? = null,
    val mode: String? = null,
    val temporary: Boolean = false,
    val vayaHistory: List<ModelTurn> = emptyList(),
    val explicitMemories: List<String> = emptyList(),
) {
    /**
     * Replaces the generated data-class string, so printing an invocation shows none of its
     * prompt, history or memory contents.
     */
    override fun toString(): String = "ModelInvocation(redacted)"
}
