/*
 * Renders a vertically padded row of two outlined buttons, separated by an 8 dp spacer, whose
 * click handlers are both built from the same onUnavailable callback.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CallRecordActionButtons(onUnavailable: (String) -> Unit) {
    Row(modifier = Modifier.padding(vertical = 16.dp)) {
        // The handler is keyed on onUnavailable, so it is reused across recompositions and rebuilt
        // only when a different callback is passed.
        val primaryAction = remember(onUnavailable) { CallRecordPrimaryAction(onUnavailable) }
        OutlinedButton(onClick = primaryAction) {
            CallRecordPrimaryActionLabel()
        }
        Spacer(modifier = Modifier.size(8.dp))
        // Uses the same keying as the primary action, but each button gets its own handler
        // instance.
        val secondaryAction = remember(onUnavailable) { CallRecordSecondaryAction(onUnavailable) }
        OutlinedButton(onClick = secondaryAction) {
            CallRecordSecondaryActionLabel()
        }
    }
}
