/*
 * Holds a serializable record of a group's state: its owner, members with their roles, per-device
 * identity bytes and accounts, a revision number, an epoch string, a signer and signature bytes,
 * plus system events, an avatar reference and flags.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupSystemEvent
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Input may leave out any field that has a default, which decodes as an empty signature, false
 * flags, empty maps and lists, and a null avatar; the generated equality compares the ByteArray
 * values by reference, not by content.
 */
@Serializable
data class GroupSnapshot(
    val id: String,
    val title: String,
    val owner: DeviceId,
    val members: Map<DeviceId, ParticipantRole>,
    val identities: Map<DeviceId, ByteArray>,
    val revision: Long,
    val epoch: String,
    val signer: DeviceId,
    val signature: ByteArray = byteArrayOf(),
    val announcementOnly: Boolean = false,
    val accounts: Map<DeviceId, UserId> = emptyMap(),
    val events: List<GroupSystemEvent> = emptyList(),
    // Group avatar, referenced by message.
    val avatarMessage: String? = null,
    // Whether the group has been closed.
    val closed: Boolean = false
)
