/*
 * Finds the id of an avatar message in a conversation's group that replies to a given original,
 * reading from local service state.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId

private class PhotoAvailability(private val id: ConversationId, private val original: String) : (LocalServiceState) -> String? {
    /**
     * The last match in the map's iteration order wins; with no match the result is null.
     */
    override fun invoke(s: LocalServiceState): String? = s.groupMessages.values.lastOrNull {
        it.group == id.value && it.kind == GroupContentKind.AVATAR && it.replyTo == original
    }?.id
}
