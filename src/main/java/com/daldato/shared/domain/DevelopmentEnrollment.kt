/*
 * Serializable record tying an installation's DeviceId to an identity public key and a label.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DevelopmentEnrollment(
    public val installation: DeviceId,
    public val identityPublicKey: ByteArray,
    public val label: String,
) {
    /**
     * Fixed output leaves out every field.
     */
    public override fun toString(): String = "DevelopmentEnrollment(redacted)"
}
