package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * A message in a group, tagged with the group epoch it was sent under.
 */
@Serializable
data class GroupMessage(
    val id: String,
    val group: String,
    /** Epoch tag of the group at send time. */
    val epoch: String,
    val sender: DeviceId,
    val text: String,
    /** Optional reply target (a message id), or null. */
    val replyTo: String? = null,
    /** Devices mentioned in the message. */
    val mentions: Set<DeviceId> = emptySet(),
    /** Reaction per reacting device. */
    val reactions: Map<DeviceId, String> = emptyMap(),
    /** Declared content kind. */
    val kind: GroupContentKind = GroupContentKind.TEXT,
    /** Sender timestamp; 0 when not set. */
    val sentAt: Long = 0L,
    /** Per-reactor ordering stamps; empty when not set. */
    val reactionOrder: Map<DeviceId, String> = emptyMap(),
)
