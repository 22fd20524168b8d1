package com.daldato.shared.services

import com.daldato.shared.domain.OtpChannel

/** Channel and identifier that passed verification; [toString] is redacted. */
class VerifiedIdentifier internal constructor(
    val channel: OtpChannel,
    val identifier: String,
) {
    /**
     * Redacted so logging or string interpolation never exposes the identifier.
     */
    override fun toString(): String = "VerifiedIdentifier(redacted)"
}
