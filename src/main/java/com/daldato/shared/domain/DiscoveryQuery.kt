package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * The identifier a discovery search looks up. `toString` redacts it, so it cannot end up in a log
 * line through an interpolated string.
 */
@Serializable
data class DiscoveryQuery(
    val channel: OtpChannel,
    val identifier: String,
) {
    /**
     * Hides the channel too; equals and hashCode still compare both fields.
     */
    override fun toString(): String = "DiscoveryQuery(redacted)"
}
