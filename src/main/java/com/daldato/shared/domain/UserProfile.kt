/*
 * An immutable, serializable record of one user's profile, account status and settings.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The generated serializer needs UserId, AccountStatus and UserSettings to be serializable as
 * well.
 */
@Serializable
data class UserProfile(
    val userId: UserId,
    val phoneNumberHash: String,
    val username: String?, // Optional
    val displayName: String,
    val avatarUri: String?,
    val createdAt: Instant,
    val updatedAt: Instant,
    val status: AccountStatus,
    val settings: UserSettings
)
