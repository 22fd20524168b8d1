/*
 * Renders the call-log row at one index of the list. The row is marked selected when its call id
 * equals selectedId, and its chooser action stores that same item in chooserFor.
 */
package com.daldato.ui.calls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.CallId
import com.daldato.ui.viewmodel.CallLogItemUi

@Composable
fun CallsListItem(
    items: List<CallLogItemUi>,
    index: Int,
    selectedId: CallId?,
    onSelect: (CallLogItemUi) -> Unit,
    onMessage: (CallLogItemUi) -> Unit,
    chooserFor: MutableState<CallLogItemUi?>,
) {
    val item: CallLogItemUi = items[index]
    CallLogRow(
        item,
        item.callId == selectedId,
        onSelect,
        CallLogChooserOpener(item, chooserFor),
        onMessage,
    )
}
