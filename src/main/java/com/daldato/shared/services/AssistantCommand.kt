package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * One assistant command under its grant, with the stage it has reached.
 */
@Serializable
data class AssistantCommand(
    val id: String,
    val operation: AssistantOperation,
    val grant: String,
    val stage: AssistantStage,
)
