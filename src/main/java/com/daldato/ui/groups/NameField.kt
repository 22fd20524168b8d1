/*
 * Draws the single-line group name input, bound to shared name and busy states. Edits pass through
 * NameInputHandler, and the counter beneath reads the same name state.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.daldato.ui.localization.Strings

internal class NameField(
    private val name: MutableState<String>,
    private val busy: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        items: LazyItemScope,
    ) {
        // A 121-character name, the most the handler keeps, shows as an error; exactly 120 does
        // not.
        val isNameTooLong = name.value.length > 120

        // Disabled while busy; remember keeps one handler per name state across recompositions.
        OutlinedTextField(
            singleLine = true,
            value = name.value,
            enabled = !busy.value,
            onValueChange = remember(name) { NameInputHandler(name) },
            label = { Text(Strings.group_name) },
            supportingText = NameCounterText(name),
            isError = isNameTooLong,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
