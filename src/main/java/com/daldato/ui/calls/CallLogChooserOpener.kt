/*
 * Click callback that opens the chooser for one call-log item by storing that item in the shared
 * Compose state it was given.
 */
package com.daldato.ui.calls

import androidx.compose.runtime.MutableState

import com.daldato.ui.viewmodel.CallLogItemUi

internal class CallLogChooserOpener(
    private val item: CallLogItemUi,
    private val chooserFor: MutableState<CallLogItemUi?>,
) : Function0<Unit> {
    override fun invoke() {
        chooserFor.value = item
    }
}
