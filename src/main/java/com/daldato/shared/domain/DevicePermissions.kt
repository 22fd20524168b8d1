/*
 * Holds a device's seven permission flags as an immutable, serializable value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Flags left out, in the constructor or in decoded data, take defaults: only sending, calls and
 * contacts are granted.
 */
@Serializable
data class DevicePermissions(
    val sendMessages: Boolean = true,
    val receiveCalls: Boolean = true,
    val syncHistory: Boolean = false,
    val manageContacts: Boolean = true,
    val manageDevices: Boolean = false,
    val changeRecovery: Boolean = false,
    val viewAudit: Boolean = false,
)
