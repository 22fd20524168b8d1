package com.daldato.shared.services

import com.daldato.shared.domain.OtpChannel

/** Delivery payload passed to the platform gateway. */
class OtpDeliveryRequest(
    val channel: OtpChannel,
    val sender: String,
    val destination: String,
    /** Mutable buffer holding the code. */
    val code: CharArray,
) {
    /**
     * Redacted so the code and destination never appear when the request is printed or logged.
     */
    override fun toString(): String = "OtpDeliveryRequest(redacted)"
}
