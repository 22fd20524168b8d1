/*
 * Draws a lazy-list section header: PHONE gets the phone contacts title, and any other section
 * gets the privacy-blocked title.
 */
package com.daldato.ui.contacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.components.SectionHeader
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.ContactSectionHeader(
    section: ContactSection,
) {
    SectionHeader(if (section == ContactSection.PHONE) Strings.phone_contacts else Strings.privacy_blocked)
}
