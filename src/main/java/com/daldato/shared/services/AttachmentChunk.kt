/*
 * A serializable record of one attachment chunk: its id, the hash bytes of its ciphertext and its
 * plaintext size.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentChunk(val id: String, val ciphertextHash: ByteArray, val plaintextSize: Int)
