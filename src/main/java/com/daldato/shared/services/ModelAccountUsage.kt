/*
 * Serializable per-account tally of free model uses and per-key request usage.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable data class ModelAccountUsage(
    var freeUsed: Int = 0,
    val requests: MutableMap<String, ModelRequestUsage> = mutableMapOf(),
)
