/*
 * Shows the name's current length against 120, such as "121/120" once the name is one character
 * too long.
 */
package com.daldato.ui.groups

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NameCounterText(
    private val name: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("${name.value.length}/120")
    }
}
