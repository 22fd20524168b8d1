/*
 * Holds one user's app preferences as a serializable value, and each property has a default so an
 * empty constructor gives a complete settings set.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * When kotlinx.serialization decodes this, any property whose key is missing takes the default
 * written here.
 */
@Serializable
data class UserSettings(
    val language: LanguageCode = LanguageCode.ENG,
    val notificationsEnabled: Boolean = true,
    val mediaAutoDownload: Boolean = true,
    val disappearingMessagesDefault: Int? = null,
    val theme: String = "system",
    val contactDiscoveryEnabled: Boolean = false,
    val callNotificationsEnabled: Boolean = true,
    val backupEnabled: Boolean = false,
    val reducedMotion: Boolean = false,
    val readOrderGroups: Boolean = true,
)
