/*
 * Renders one theme choice per lazy list index: the item picks the ThemeMode at that index and
 * hands it, with onUnavailable, to ThemeRow.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.theme.ThemeMode

internal class ThemeModeItem(
    private val items: List<ThemeMode>,
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val mode = items[index]
        ThemeRow(mode, onUnavailable)
    }
}
