/*
 * Holds an id and a text that kotlinx.serialization can encode and decode.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelMemory(
    val id: String,
    val text: String,
)
