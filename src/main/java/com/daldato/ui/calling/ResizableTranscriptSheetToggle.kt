/*
 * Flips the shared sheet-size state on each call: HALF becomes FULL, and any other value becomes
 * HALF.
 */
package com.daldato.ui.calling

import androidx.compose.runtime.MutableState

internal class ResizableTranscriptSheetToggle(
    private val size: MutableState<SheetSize>,
) : () -> Unit {
    override fun invoke() {
        size.setSheetSize(
            if (size.sheetSize() == SheetSize.HALF) {
                SheetSize.FULL
            } else {
                SheetSize.HALF
            },
        )
    }
}
