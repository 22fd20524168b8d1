package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A device of a single user, with its identity public key, its status and the
 * `manageDevices` capability bit.
 *
 * `identityPublicKey` is a [ByteArray]: equality compares it by reference, while hashing and
 * `toString` use its contents, as generated for data classes.
 */
@Serializable
public data class AuthorizedAccountDevice(
    public val userId: UserId,
    public val deviceId: DeviceId,
    public val identityPublicKey: ByteArray,
    public val status: DeviceStatus,
    public val manageDevices: Boolean,
)
