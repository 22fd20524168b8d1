/*
 * Sends a ToggleTranscript action for the header's call id with open = false.
 */
package com.daldato.ui.calling

internal class ToggleTranscriptHandler(
    private val onAction: (CallAction) -> Unit,
    private val h: CallHeader,
) : () -> Unit {
    override fun invoke() {
        onAction(CallAction.ToggleTranscript(h.callId, open = false))
    }
}
