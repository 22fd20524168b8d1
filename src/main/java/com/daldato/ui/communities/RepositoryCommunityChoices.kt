/*
 * Builds nomination candidates from the repositories: unblocked contacts with a user id, and
 * unarchived group conversations. A failed repository read gives an empty list, not an error.
 */
package com.daldato.ui.communities

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.UserId
import com.daldato.ui.localization.Strings

/** Reads the local candidates from [RepositoriesImpl]. Pure logic, no Android. */
class RepositoryCommunityChoices(
    private val repositories: RepositoriesImpl,
    private val selfUser: () -> UserId?,
) : CommunityChoices {
    /**
     * Calls the supplier on every read, so the value follows the current user.
     */
    override val self: UserId? get() = selfUser()

    /**
     * Contacts without a contact user id are dropped.
     */
    override suspend fun contacts(): List<Pair<UserId, String>> =
        repositories.getAllContacts().getOrNull().orEmpty()
            .filter { !it.blocked }
            .mapNotNull { contact -> contact.contactUserId?.let { it to contact.displayName } }

    /**
     * Untitled groups use the localized private-group label.
     */
    override suspend fun groups(): List<Pair<String, String>> =
        repositories.getAll().getOrNull().orEmpty()
            .filter { it.type == ConversationType.GROUP && !it.archived }
            .map { it.conversationId.value to (it.title ?: Strings.private_group) }
}
