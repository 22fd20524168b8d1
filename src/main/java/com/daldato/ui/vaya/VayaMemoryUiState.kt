/*
 * Models memory UI as exactly one of five states: loading, entries with edit permission, empty,
 * unavailable, or failure.
 */
package com.daldato.ui.vaya

sealed interface VayaMemoryUiState {
    data object Loading : VayaMemoryUiState

    data class Entries(
        val items: List<VayaMemoryEntry>,
        val canEdit: Boolean,
    ) : VayaMemoryUiState
    data object Empty : VayaMemoryUiState
    data object Unavailable : VayaMemoryUiState
    data class Failure(val message: String) : VayaMemoryUiState
}
