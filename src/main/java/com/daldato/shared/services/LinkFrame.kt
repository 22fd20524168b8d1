package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * purpose defaults to a fixed label, so every frame carries the same tag unless one is given.
 */
@Serializable
private data class LinkFrame(
    val purpose: String = "saatva-link-frame-v1",
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val step: LinkStep,
    val challenge: SignedLinkChallenge? = null,
    val proof: ByteArray? = null,
    val registry: SignedDeviceRegistry? = null,
) {
    override fun equals(other: Any?): Boolean =
        other is LinkFrame &&
            purpose == other.purpose &&
            id == other.id &&
            sender == other.sender &&
            recipient == other.recipient &&
            step == other.step &&
            challenge == other.challenge &&
            proof == other.proof &&
            registry == other.registry

    override fun hashCode(): Int =
        ((
            ((((purpose.hashCode() * 31 + id.hashCode()) * 31 + sender.hashCode()) * 31 + recipient.hashCode()) * 31 +
                step.hashCode()) * 31 + (challenge?.hashCode() ?: 0)
        ) * 31 + (proof?.contentHashCode() ?: 0)) * 31 + (registry?.hashCode() ?: 0)

    /**
     * Hides ids, challenge, proof and registry so frames cannot leak through logs or string
     * interpolation.
     */
    override fun toString(): String = "LinkFrame(redacted)"
}
