package com.daldato.ui.vaya

import com.daldato.ui.localization.Strings

/** Stores the line's text in memory and reports the outcome. */
internal suspend fun vayaRememberLine(
    report: (String) -> Unit,
    store: VayaMemoryStore,
    line: VayaLine,
) {
    // Only the text is stored; who spoke the line is dropped.
    report(vayaResultMessage(store.remember(line.text), Strings.vaya_remembered))
}
