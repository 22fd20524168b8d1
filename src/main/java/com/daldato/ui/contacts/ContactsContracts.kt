package com.daldato.ui.contacts

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.Contact
import com.daldato.ui.localization.Strings

/** Render order of the contact sections. */
val CONTACT_SECTION_ORDER: List<ContactSection> =
    listOf(ContactSection.ON_DALDATO, ContactSection.PHONE, ContactSection.BLOCKED)

/**
 * The device phone-contacts access, supplied by the composition root. Defaults to the unavailable stub.
 */
val LocalPhoneContactsAccess: ProvidableCompositionLocal<PhoneContactsAccess> =
    staticCompositionLocalOf<PhoneContactsAccess> { UnavailablePhoneContactsAccess }

/** The contact look-up seam, supplied by the composition root; `null` when not wired. */
val LocalContactLookup: ProvidableCompositionLocal<ContactLookup?> =
    staticCompositionLocalOf<ContactLookup?> { null }

/** The Invite seam; `null` when not wired. */
val LocalContactInviter: ProvidableCompositionLocal<ContactInviter?> =
    staticCompositionLocalOf<ContactInviter?> { null }

/** The Report seam; `null` when not wired. */
val LocalContactReporter: ProvidableCompositionLocal<ContactReporter?> =
    staticCompositionLocalOf<ContactReporter?> { null }

/** The sync-status chip label. */
fun syncStatusText(status: PhoneContactsSyncStatus): String = when (status) {
    // No else branch, so a new PhoneContactsSyncStatus fails to compile here until it gets a
    // label.
    PhoneContactsSyncStatus.NOT_SYNCED -> Strings.contacts_sync_not_synced
    PhoneContactsSyncStatus.PERMISSION_REQUIRED -> Strings.contacts_sync_permission_required
    PhoneContactsSyncStatus.SYNCING -> Strings.contacts_sync_syncing
    PhoneContactsSyncStatus.SYNCED -> Strings.contacts_sync_synced
    PhoneContactsSyncStatus.PERMISSION_DENIED -> Strings.contacts_sync_permission_denied
    PhoneContactsSyncStatus.UNAVAILABLE -> Strings.contacts_sync_unavailable
}

/** The sync action is disabled only while syncing or when the platform can't sync. */
fun syncActionEnabled(status: PhoneContactsSyncStatus): Boolean =
    status != PhoneContactsSyncStatus.SYNCING && status != PhoneContactsSyncStatus.UNAVAILABLE

/** The feedback copy for a contact request; [done] is shown on success. */
fun contactRequestMessage(result: ContactRequestResult, done: String): String = when (result) {
    // Success text comes from the caller so each request kind can word its own confirmation;
    // Unavailable carries its own reason.
    ContactRequestResult.Done -> done
    ContactRequestResult.NotFound -> Strings.add_contact_not_found
    is ContactRequestResult.Unavailable -> result.reason
}

/** A contact is on DaldaTo when it has a platform user id. */
fun isOnDaldaTo(contact: Contact): Boolean = contact.contactUserId != null

/** The section a row falls into. Blocked wins regardless of identity. */
fun sectionOf(contact: Contact): ContactSection = when {
    // Blocked is checked before identity so a blocked contact with a user id lands in BLOCKED, not
    // ON_DALDATO.
    contact.blocked -> ContactSection.BLOCKED
    isOnDaldaTo(contact) -> ContactSection.ON_DALDATO
    else -> ContactSection.PHONE
}

/**
 * Partition [contacts] into sections, each sorted favorites-first, then case-insensitive by name.
 * Every section in [CONTACT_SECTION_ORDER] is present (empty if no rows fall into it), in that order.
 */
fun contactSections(contacts: List<Contact>): Map<ContactSection, List<Contact>> =
    contacts.groupBy(::sectionOf)
        .mapValues { (_, rows) ->
            rows.sortedWith(
                compareByDescending<Contact> { it.favorite }
                    .thenBy { it.displayName.lowercase() },
            )
        }
        .toMap(LinkedHashMap<ContactSection, List<Contact>>().apply {
            // Pre-filling in CONTACT_SECTION_ORDER fixes the key order, because overwriting an
            // existing LinkedHashMap key keeps its position. It also keeps empty sections, so
            // contacts only in PHONE yield {ON_DALDATO=[], PHONE=[…], BLOCKED=[]}.
            CONTACT_SECTION_ORDER.forEach { put(it, emptyList()) }
        })

/** Row actions: on-DaldaTo → Message/Audio/Video; phone-only → Invite; blocked → none. */
fun primaryActions(contact: Contact): List<ContactPrimaryAction> = when {
    // Blocked must come first, matching sectionOf, or a blocked platform user would get
    // Message/Audio/Video.
    contact.blocked -> emptyList()
    isOnDaldaTo(contact) -> listOf(ContactPrimaryAction.MESSAGE, ContactPrimaryAction.AUDIO, ContactPrimaryAction.VIDEO)
    else -> listOf(ContactPrimaryAction.INVITE)
}
