/*
 * Serializable record of one device-link challenge, pairing two devices and their keys with a
 * nonce and a validity window.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class LinkChallenge(val purpose: String = "saatva-device-link-v1", val id: String, val primary: DeviceId, val candidate: DeviceId, val primaryKey: ByteArray, val candidateKey: ByteArray, val nonce: ByteArray, val createdAt: Long, val expiresAt: Long)
