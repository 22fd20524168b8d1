package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Server-issued challenge with an opaque id, a nonce and an expiry time.
 * toString is redacted so the nonce never shows up in logs.
 */
@Serializable
class OidcChallenge(val id: String, val nonce: ByteArray, val expiresAt: Long) {
    /**
     * Fixed text hides the id and expiry as well as the nonce.
     */
    override fun toString() = "OidcChallenge(redacted)"
}
