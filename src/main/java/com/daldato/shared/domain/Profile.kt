package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** A user's profile. */
@Serializable
data class Profile(
    val userId: UserId,
    val displayName: String,
    val preferredLanguage: LanguageCode,
    val myThought: String?,
    val profilePhotoId: String?,
    val profileUpdatedAt: Instant,
    val verifiedMobile: String?,
    val verifiedEmail: String?,
) {
    // Field values are left out of the string form.
    override fun toString(): String = "Profile(redacted)"
}
