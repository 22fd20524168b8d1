package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Serializable bundle of plaintext content, its media references and an encryptedWith string.
 */
@Serializable
data class PlaintextCache(
    val content: String,
    val mediaReferences: List<MediaRef>,
    val encryptedWith: String,
)
