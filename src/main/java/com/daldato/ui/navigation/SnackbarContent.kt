package com.daldato.ui.navigation

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun SnackbarContent(snackbarHostState: SnackbarHostState) {
  SnackbarHost(hostState = snackbarHostState)
}
