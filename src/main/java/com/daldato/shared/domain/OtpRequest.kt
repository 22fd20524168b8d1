/*
 * Carries an OTP request's channel, destination and public key, with toString hiding all three.
 */
package com.daldato.shared.domain

class OtpRequest(
    val channel: OtpChannel,
    val destination: String,
    val identityPublicKey: ByteArray
) {
    override fun toString(): String = "OtpRequest(redacted)"
}
