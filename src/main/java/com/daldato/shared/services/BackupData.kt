package com.daldato.shared.services

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Data class equality compares signingPublicKey by array reference, not contents. When decoding, a
 * backup lacking a format field takes format 2.
 */
@Serializable
private data class BackupData(
    val format: Int = 2,
    val account: UserId,
    val users: List<BackupUser>,
    val devices: List<Device>,
    val conversations: List<Conversation>,
    val messages: List<Message>,
    val contacts: List<Contact>,
    val calls: List<Call>,
    val media: List<MediaRef>,
    val privateState: LocalServiceState,
    val expiry: List<BackupExpiry>,
    val signingPublicKey: ByteArray
)
