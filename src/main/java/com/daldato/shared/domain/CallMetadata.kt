/*
 * Serializable bundle of a call's ICE servers, optional SFU endpoint, key fingerprint and optional
 * quality metrics.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class CallMetadata(
    val iceServers: List<IceServer>,
    val sfuEndpoint: String?,
    val e2eeKeyFingerprint: String,  // Fingerprint, not the actual key
    val qualityMetrics: QualityMetrics?,
)
