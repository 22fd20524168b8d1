/*
 * Holds one serializable session state between a sender and recipient device: root, chain and
 * ratchet keys plus send and receive counters.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes every field, key bytes included.
 */
@Serializable
data class Session(
    val sessionId: String,
    val senderDeviceId: DeviceId,
    val recipientDeviceId: DeviceId,
    val rootKey: ByteArray,
    val chainKeySend: ByteArray,
    val chainKeyReceive: ByteArray,
    val ratchetKeyPairSend: KeyPair,
    val ratchetKeyPairReceive: KeyPair,
    val messageNumberSend: Long,
    val messageNumberReceive: Long,
    val previousCounter: Int,
)
