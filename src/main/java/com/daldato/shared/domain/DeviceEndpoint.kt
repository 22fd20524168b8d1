package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Public identity of a peer device: its [deviceId] together with its
 * [identityPublicKey].
 */
@Serializable
public data class DeviceEndpoint(
    val deviceId: DeviceId,
    val identityPublicKey: ByteArray,
)
