package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Asks for a challenge for one installation and its identity public key. */
@Serializable
class OidcChallengeRequest(val installation: DeviceId, val identityPublicKey: ByteArray) {
    /**
     * Fixed text keeps both the installation and the public key out of output.
     */
    override fun toString() = "OidcChallengeRequest(redacted)"
}
