package com.daldato.shared.services

import java.io.DataOutputStream

import kotlin.Unit

internal class EncodedRequestFields(val request: MessageDeletionService.Request) : (DataOutputStream) -> Unit {
    /**
     * The order is message, conversation, sender; changing it changes every hash built from these
     * bytes.
     */
    override fun invoke(thisEncodeFields: DataOutputStream) {
        thisEncodeFields.writeUTF(request.message.value)
        thisEncodeFields.writeUTF(request.conversation.value)
        thisEncodeFields.writeUTF(request.sender.value)
    }
}
