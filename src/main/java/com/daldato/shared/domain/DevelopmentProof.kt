/*
 * Pairs a challenge identifier with signature bytes as one serializable value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Not a data class, so equality is by reference.
 */
@Serializable
class DevelopmentProof(
    val challengeId: String,
    val signature: ByteArray,
)
