package com.daldato.shared.crypto

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.UserProfile

/**
 * Identity and device management.
 */
interface IdentityManager {
    /** Create a new identity with a recovery phrase. */
    fun createIdentity(recoveryPhrase: String): IdentityResult

    /** Recover identity from recovery phrase on a new device. */
    fun recoverIdentity(recoveryPhrase: String): IdentityResult

    /** Link a new device to an existing identity. */
    fun linkDevice(qrCode: String): LinkResult

    /** Revoke a device. */
    fun revokeDevice(deviceId: DeviceId): RevocationResult

    /** Get all linked devices for the current user. */
    fun getLinkedDevices(): List<Device>

    /** Get the current user profile. */
    fun getCurrentUser(): UserProfile

    /** Get the current device info. */
    fun getCurrentDevice(): Device

    /** Update device permissions. */
    fun updateDevicePermissions(deviceId: DeviceId, permissions: DevicePermissions)
}
