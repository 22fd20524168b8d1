/*
 * Serializable pair of privacy switches, both off unless set.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class PrivacyPreferences(val readReceipts: Boolean = false, val showPresence: Boolean = false)
