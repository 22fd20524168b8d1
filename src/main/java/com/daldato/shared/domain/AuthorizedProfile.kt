package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

// toString shows only the userId; the other field values are left out.
@Serializable
public data class AuthorizedProfile(
    public val userId: UserId,
    public val displayName: String,
    public val profilePhotoId: String?,
    public val myThought: String?,
    public val profileUpdatedAt: Instant,
) {
    /**
     * Replaces the generated toString only; equals, hashCode and copy still use all five fields.
     */
    override fun toString(): String = "AuthorizedProfile(userId=$userId)"
}
