/*
 * Bundles DTLS connection state, SRTP activity and an optional remote fingerprint into one value.
 */
package com.daldato.shared.services

data class MediaSecurityAssessment(
    val dtlsConnected: Boolean,
    val srtpActive: Boolean,
    val remoteFingerprint: String?,
)
