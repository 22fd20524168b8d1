/*
 * Forgets a line's text in the store and reports the resulting message.
 */
package com.daldato.ui.vaya

import com.daldato.ui.localization.Strings

internal suspend fun forgetLine(report: (String) -> Unit, store: VayaMemoryStore, line: VayaLine) {
    report(vayaResultMessage(store.forgetMessage(line.text), Strings.vaya_forgotten))
}
