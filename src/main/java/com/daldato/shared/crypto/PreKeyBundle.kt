/*
 * Raw identity, signed prekey, signature and one-time prekey bytes, serializable with
 * kotlinx.serialization.
 */
package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

@Serializable
data class PreKeyBundle(
    val identityKey: ByteArray,
    val signedPreKey: ByteArray,
    val signedPreKeySignature: ByteArray,
    val oneTimePreKeys: List<ByteArray>,
)
