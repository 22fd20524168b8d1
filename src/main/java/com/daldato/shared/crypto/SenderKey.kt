/*
 * Bundles a numeric key id, chain key bytes and a signature key pair into one serializable record.
 */
package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

/**
 * Every property type, including KeyPair, needs a kotlinx serializer.
 */
@Serializable
data class SenderKey(
    val keyId: Int,
    val chainKey: ByteArray,
    val signatureKeyPair: KeyPair
)
