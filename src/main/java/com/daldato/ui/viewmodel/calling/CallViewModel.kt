package com.daldato.ui.viewmodel.calling

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldato.shared.domain.CallType

/**
 * View Model for Call Management (VoIP)
 */
class CallViewModel {
    private var callState: String = "Idle"
    private var capabilities: String = "default"

    /**
     * Get current call state
     */
    fun getCallState(): String {
        return callState
    }

    /**
     * Get capabilities
     */
    fun getCapabilities(): String {
        return capabilities
    }

    /**
     * Simulate an incoming call
     */
    fun simulateIncomingCall(contactName: String = "Contact", callType: CallType = CallType.VOIP_AUDIO) {
        // Ids come from the millisecond clock, so two calls in the same millisecond share an id.
        val callId = "call_${System.currentTimeMillis()}"
        // Replaces any previous state. The fields are joined with ':', so a name containing ':'
        // adds separators.
        callState = "Incoming:$callId:$contactName:$callType"
    }

    /**
     * Simulate an outgoing call
     */
    fun simulateOutgoingCall(contactName: String = "Contact", callType: CallType = CallType.VOIP_AUDIO) {
        val callId = "call_${System.currentTimeMillis()}"
        // Overwrites the current state, including a pending incoming call.
        callState = "Outgoing:$callId:$contactName:$callType"
    }

    /**
     * Handle a call action. Currently does nothing.
     */
    fun handleAction(action: Any) {
    }
}

/**
 * Remembers a CallViewModel across recompositions.
 */
@Composable
fun rememberCallViewModel(): CallViewModel {
    // Kept across recompositions; a new instance is created after leaving composition.
    return remember { CallViewModel() }
}
