package com.daldato.ui.calling

/**
 * Maps the sheet's optional answer to an action for the call in h.
 */
internal class ResizableRespondTranscriptHandler(
    private val onAction: (CallAction) -> Unit,
    private val h: CallHeader,
) : (Boolean?) -> Unit {
    override fun invoke(accept: Boolean?) {
        // A null answer stops the transcript instead of responding to it.
        onAction(
            if (accept == null) {
                CallAction.StopTranscript(h.callId)
            } else {
                // A non-null answer is passed through unchanged as the transcribe flag.
                CallAction.RespondTranscript(h.callId, accept = accept)
            },
        )
    }
}
