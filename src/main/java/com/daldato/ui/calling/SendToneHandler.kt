/*
 * Forwards each digit it receives as a SendTone action for the header's call id.
 */
package com.daldato.ui.calling

private class SendToneHandler(
    private val onAction: (CallAction) -> Unit,
    private val h: CallHeader,
) : (Char) -> Unit {
    override fun invoke(digit: Char) {
        onAction(CallAction.SendTone(h.callId, digit))
    }
}
