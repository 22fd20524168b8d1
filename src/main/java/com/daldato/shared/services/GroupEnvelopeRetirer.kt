package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope

internal class GroupEnvelopeRetirer(private val envelope: EncryptedEnvelope) : (LocalServiceState) -> Boolean {
    /**
     * Key is sender value plus envelope id; false means already retired.
     */
    override fun invoke(state: LocalServiceState): Boolean =
        state.retiredGroupEnvelopes.add("${envelope.sender.value}:${envelope.id}")
}
