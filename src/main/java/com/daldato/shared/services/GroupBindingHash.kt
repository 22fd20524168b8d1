package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.encodeFields

internal class GroupBindingHash(val request: MessageDeletionService.Request) : (LocalServiceState) -> ByteArray {
    override fun invoke(s: LocalServiceState): ByteArray {
        val message = s.groupMessages[request.message.value]
        // A known group message must match the request's conversation and sender; an unknown
        // message is hashed without this check.
        if (message != null) require(message.group == request.conversation.value && message.sender == request.sender)
        return ContentProtection.hash(encodeFields(EncodedRequestFields(request)))
    }
}
