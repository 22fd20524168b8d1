/*
 * Holds one attachment's metadata together with its key, nonce and ciphertext hash, as a
 * serializable record whose text form is redacted.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Input without version or durationMillis still decodes, giving version 1 and a null duration.
 */
@Serializable
data class AttachmentReference(
    val version: Int = 1,
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Int,
    val nonce: ByteArray,
    val key: ByteArray,
    val ciphertextHash: ByteArray,
    val displayName: String?,
    val durationMillis: Long? = null,
) {
    // Keeps key material and metadata out of logs.
    override fun toString(): String = "AttachmentReference(redacted)"
}
