/*
 * Serializable payload that pairs a challenge id with the entered code and a signature for
 * bootstrap verification.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class BootstrapVerification(
    public val challengeId: String,
    public val code: CharArray,
    public val signature: ByteArray,
) {
    /**
     * Returns fixed text, so neither the code characters nor the signature bytes are printed.
     */
    override fun toString(): String =
        "BootstrapVerification(redacted)"
}
