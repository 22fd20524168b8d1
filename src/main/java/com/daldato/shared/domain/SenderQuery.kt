/*
 * Serializable data class wrapping one device identifier, so copies compare equal by value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public data class SenderQuery(
    public val device: DeviceId,
)
