/*
 * Pairs a snackbar host with text; show() suspends until that snackbar is dismissed.
 */
package com.daldato.ui.navigation

import androidx.compose.material3.SnackbarHostState

internal class SnackbarMessage(
    private val snackbarHostState: SnackbarHostState,
    private val text: String,
) {
    suspend fun show() {
        snackbarHostState.showSnackbar(text)
    }
}
