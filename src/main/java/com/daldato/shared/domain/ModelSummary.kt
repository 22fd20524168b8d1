/*
 * Groups four lists of strings for kotlinx serialization.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * The empty-list defaults let decoding succeed when any of the four keys is absent.
 */
@Serializable
data class ModelSummary(
    val developments: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    val questions: List<String> = emptyList(),
    val important: List<String> = emptyList(),
)
