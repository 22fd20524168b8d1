package com.daldato.shared.domain

/**
 * A contact found by discovery: the user and the conversation with them.
 */
data class DiscoveredContact(
    val user: UserId,
    val conversation: ConversationId,
)
