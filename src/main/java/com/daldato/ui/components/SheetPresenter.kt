package com.daldato.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shows a titled sheet of [content]; the host shell decides the surface. */
interface SheetPresenter {
    @Composable
    fun Sheet(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit)
}

val LocalSheetPresenter = staticCompositionLocalOf<SheetPresenter> { AndroidSheetPresenter }

/** A modal bottom sheet with the title above the content; swiping it away dismisses it. */
object AndroidSheetPresenter : SheetPresenter {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Sheet(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
        ModalBottomSheet(onDismissRequest = onDismiss) {
            Text(title, Modifier.padding(horizontal = 24.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}
