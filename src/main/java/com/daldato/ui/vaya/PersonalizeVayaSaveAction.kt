package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

import com.daldato.ui.localization.Strings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Applies the persona to the session right away, then saves it on the server and reports the outcome. */
internal class PersonalizeVayaSaveAction(
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
    private val state: MutableState<VayaPersona>,
    private val report: (String) -> Unit,
    private val service: VayaService,
) : () -> Unit {
    override fun invoke() {
        // Applied before saving, so the session keeps it even if the save fails.
        VayaSession.persona = state.value
        scope.launch {
            val result = service.savePersona(state.value)
            report(vayaResultMessage(result, Strings.vaya_personalize_saved))
        }
        // Called without waiting for the save; the report can arrive later.
        onDone()
    }
}
