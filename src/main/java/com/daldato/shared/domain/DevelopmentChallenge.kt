/*
 * Serializable challenge made of an ID, nonce bytes and a Long expiry value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DevelopmentChallenge(
    public val id: String,
    public val nonce: ByteArray,
    public val expiresAt: Long,
) {
    /**
     * Printing never shows the nonce or ID.
     */
    public override fun toString(): String = "DevelopmentChallenge(redacted)"
}
