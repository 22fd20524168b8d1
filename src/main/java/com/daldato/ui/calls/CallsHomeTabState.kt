/*
 * Creates new calls-home tab state that starts on the recent tab.
 */
package com.daldato.ui.calls

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun callsHomeTab(): MutableState<CallsTab> = mutableStateOf(CallsTab.RECENT)
