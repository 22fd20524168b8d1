package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope

private class RetiredEnvelopeCheck(private val header: EncryptedEnvelope) : (LocalServiceState) -> Boolean {
    /**
     * Keyed as sender value, colon, envelope id: sender s1 with id 7 gives s1:7.
     */
    override fun invoke(it: LocalServiceState) = it.retiredGroupEnvelopes.contains("${header.sender.value}:${header.id}")
}
