package com.daldato.ui.contacts

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.UserId

/**
 * Outcome of a contact-discovery match.
 */
sealed interface DiscoveryOutcome {
    /** The phone was not registered — a plain, non-error state. */
    data object NotRegistered : DiscoveryOutcome

    /** Matched: open [conversation] with [user], shown as [label]. */
    data class Registered(
        val conversation: ConversationId,
        val user: UserId,
        val label: String,
    ) : DiscoveryOutcome

    /** Lookup failed — surface as a failure, never a not-registered result. */
    data class Failed(val message: String) : DiscoveryOutcome
}
