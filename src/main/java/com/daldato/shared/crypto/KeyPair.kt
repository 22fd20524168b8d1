package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

/**
 * Public/private key pair
 */
@Serializable
data class KeyPair(
    val publicKey: ByteArray,
    val privateKey: ByteArray
)
