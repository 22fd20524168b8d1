/*
 * Serializable state holding a purpose label with a fixed default, a primary string, a revision
 * number and a device list.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import kotlinx.serialization.Serializable

@Serializable
internal data class RegistrySnapshot(
    val purpose: String = "saatva-device-registry-v1",
    val primary: String,
    val revision: Long,
    val devices: List<Device>,
)
