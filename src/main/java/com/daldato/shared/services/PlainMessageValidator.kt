package com.daldato.shared.services

import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.messaging.EncryptedEnvelope
import kotlinx.serialization.decodeFromString

internal class PlainMessageValidator(
    private val packet: GroupPacket,
    private val envelope: EncryptedEnvelope,
    private val snapshot: GroupSnapshot,
    private val service: GroupMessagingService,
    private val latest: GroupSnapshot,
) : (ByteArray) -> Unit {
    override fun invoke(body: ByteArray) {
        val message = try {
            serviceJson.decodeFromString<GroupMessage>(body.decodeToString())
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        }
        // Fields must agree with packet id, envelope sender, snapshot group and epoch.
        require(message.id == packet.id && message.sender == envelope.sender && message.group == snapshot.id && message.epoch == snapshot.epoch)
        // No reactions allowed; sentAt must lie between 0 and now() plus 300000.
        require(message.reactions.isEmpty() && message.reactionOrder.isEmpty() && message.sentAt >= 0 && message.sentAt <= service.now() + 300_000)
        // Avatar content requires the sender to be admin in the latest snapshot.
        require(message.kind != GroupContentKind.AVATAR || latest.members[envelope.sender] == ParticipantRole.ADMIN)
    }
}
