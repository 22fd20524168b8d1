/*
 * Serializable value pairing a user id with a device id.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class GroupCallMember(val userId: UserId, val deviceId: DeviceId)
