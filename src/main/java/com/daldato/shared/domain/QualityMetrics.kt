/*
 * Serializable value pairing average latency and jitter, in milliseconds, with packet-loss
 * percent.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class QualityMetrics(
    val avgLatencyMs: Double,
    val packetLossPercent: Double,
    val jitterMs: Double,
)
