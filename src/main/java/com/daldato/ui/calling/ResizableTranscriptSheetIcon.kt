/*
 * Draws the transcript sheet's resize icon from a shared sheet-size state. The same state is read
 * twice, once for the glyph and once for its content description.
 */
package com.daldato.ui.calling

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.CallPalette

internal class ResizableTranscriptSheetIcon(
    private val size: MutableState<SheetSize>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SaatvaIcon(
            icon =
                if (size.sheetSize() == SheetSize.HALF) {
                    AppIcon.ExpandLess
                } else {
                    AppIcon.ExpandMore
                },
            contentDescription =
                if (size.sheetSize() == SheetSize.HALF) {
                    Strings.expand_transcript
                } else {
                    Strings.shrink_transcript
                },
            tint = CallPalette.onDark,
        )
    }
}
