/*
 * Serializable single-flag setting telling whether change discovery is enabled.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ChangeDiscovery(val enabled: Boolean)
