/*
 * Selector function that maps a theme mode to its name.
 */
package com.daldato.ui.settings

import com.daldato.ui.theme.ThemeMode

private object ThemeModeNameSelector : Function1<ThemeMode, Any?> {
    override fun invoke(mode: ThemeMode) = mode.name
}
