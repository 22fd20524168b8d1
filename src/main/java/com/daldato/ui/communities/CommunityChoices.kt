package com.daldato.ui.communities

import com.daldato.shared.domain.UserId

/**
 * The local candidates that can be nominated into a community: the user's own contacts (keyed
 * by user id) and their existing groups (keyed by conversation id).
 */
interface CommunityChoices {
    val self: UserId?
    suspend fun contacts(): List<Pair<UserId, String>>
    /**
     * Each pair is a conversation id followed by the group's shown title.
     */
    suspend fun groups(): List<Pair<String, String>>
}
