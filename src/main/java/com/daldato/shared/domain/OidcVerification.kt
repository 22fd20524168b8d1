package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Answers a challenge with an OIDC ID token and a signature.
 * toString is redacted so the token never shows up in logs.
 */
@Serializable
class OidcVerification(val challengeId: String, val idToken: String, val signature: ByteArray) {
    /**
     * Challenge id and signature are hidden along with the token.
     */
    override fun toString() = "OidcVerification(redacted)"
}
