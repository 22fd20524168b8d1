@file:JvmName("CallViewModelKt")

package com.daldato.ui.viewmodel.calling

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Remembers a CallViewModel across recompositions.
 */
@Composable
fun rememberCallViewModel(): CallViewModel {
    // Kept across recompositions; a new instance is created after leaving composition.
    return remember { CallViewModel() }
}
