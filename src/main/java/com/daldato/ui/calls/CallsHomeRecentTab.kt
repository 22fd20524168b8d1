/*
 * Click callback that switches the shared calls-home tab state to the recent tab.
 */
package com.daldato.ui.calls

import androidx.compose.runtime.MutableState

internal class CallsHomeRecentTab(
    private val tabState: MutableState<CallsTab>,
) : Function0<Unit> {
    override fun invoke() {
        tabState.value = CallsTab.RECENT
    }
}
