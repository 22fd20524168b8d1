/*
 * Serializable request that carries the channel, destination, installation id and identity public
 * key for asking for a bootstrap one-time code.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class BootstrapOtpRequest(
    public val channel: OtpChannel,
    public val destination: String,
    public val installation: DeviceId,
    public val identityPublicKey: ByteArray,
) {
    /**
     * Prints a fixed text, so the destination and key bytes never appear in logs or string output.
     */
    override fun toString(): String = "BootstrapOtpRequest(redacted)"
}
