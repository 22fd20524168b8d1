package com.daldato.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon

/** Shows content in a sheet the host chooses. */
interface SheetPresenter {
    /** Shows [content] under [title] until the user dismisses it, which calls [onDismiss]. */
    @Composable
    fun Sheet(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit)
}

/** The sheet presenter the host provides. The default is the Android bottom sheet. */
val LocalSheetPresenter = staticCompositionLocalOf<SheetPresenter> { AndroidSheetPresenter }

/** Sheets as Material modal bottom sheets, titled. */
object AndroidSheetPresenter : SheetPresenter {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Sheet(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
        ModalBottomSheet(onDismissRequest = onDismiss) {
            Text(title, Modifier.padding(horizontal = 24.dp, vertical = 8.dp), style = MaterialTheme.typography.titleLarge)
            Column(Modifier.padding(horizontal = 16.dp).navigationBarsPadding().padding(bottom = 16.dp), content = content)
        }
    }
}

/**
 * Actions on Android: a tap runs the primary click, a long press opens a bottom sheet listing the
 * actions.
 */
object AndroidActionPresenter : ActionPresenter {
    @OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
    @Composable
    override fun ActionHost(
        actions: List<UiAction>,
        onClick: () -> Unit,
        modifier: Modifier,
        content: @Composable () -> Unit,
    ) {
        val open = remember { mutableStateOf(false) }
        Box(modifier.combinedClickable(onLongClick = { open.value = actions.isNotEmpty() }, onClick = onClick)) {
            content()
        }
        if (open.value) {
            ModalBottomSheet(onDismissRequest = { open.value = false }) { ActionHostContent(actions, open) }
        }
    }
}

@Composable
private fun ColumnScope.ActionHostContent(
    actions: List<UiAction>,
    open: MutableState<Boolean>,
) {
    // Inset by the navigation bar so the last item stays above it, with 16dp of extra space below.
    Column(
        modifier =
            Modifier
                .navigationBarsPadding()
                .padding(bottom = 16.dp),
    ) {
        actions.forEach { action ->
            // The click handler is recreated only when the action changes.
            val onClick = remember(action) { { ActionClick(action, open) } }
            // Slots get null when an action has no unavailable reason or icon, so ListItem leaves
            // them out; taps are ignored while the action is disabled.
            ListItem(
                headlineContent = { ActionHeadline(action) },
                supportingContent = action.unavailableReason?.let { { ActionUnavailableReason(it) } },
                leadingContent = action.icon?.let { { ActionIcon(it) } },
                modifier =
                    Modifier
                        .clickable(enabled = action.enabled, onClick = onClick),
            )
        }
    }
}

/** Closes the sheet, then runs the chosen action. */
private fun ActionClick(action: UiAction, open: MutableState<Boolean>) {
    open.value = false
    action.onClick()
}

/** The action's label, in the error colour when it is destructive. */
@Composable
private fun ActionHeadline(action: UiAction) {
    Text(action.label, color = if (action.destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
}

@Composable
private fun ActionUnavailableReason(reason: String) {
    Text(reason, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun ActionIcon(icon: AppIcon) {
    SaatvaIcon(icon, null)
}
