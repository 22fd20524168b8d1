/*
 * Serializable record that links message text to an account and the device that wrote it.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public data class SelfMessage(
    public val id: String,
    public val account: UserId,
    public val author: DeviceId,
    public val createdAt: Long,
    public val text: String,
) {
    /**
     * Replaces the data-class default so string output shows no field, including the text.
     */
    override fun toString(): String = "SelfMessage(redacted)"
}
