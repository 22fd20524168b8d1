/*
 * Serializable workspace state whose defaults let it be built or decoded with fields left out.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelWorkspaceSnapshot(
    val persona: ModelPersona = ModelPersona(),
    val history: List<ModelTurn> = emptyList(),
    val memories: List<ModelMemory> = emptyList()
)
