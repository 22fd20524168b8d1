/*
 * Serializable, mutable usage record per fingerprint; equality compares the fingerprint array by
 * reference, not by content.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class ModelRequestUsage(
    val fingerprint: ByteArray,
    var attempts: Int = 0,
    var runningUntil: Long = 0L,
    var completed: Boolean = false,
)
