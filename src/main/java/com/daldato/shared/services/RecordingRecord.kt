package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * A stored recording: who is asked for consent, which devices take part, where the recording is
 * stored, the transcript if there is one, and the consents given.
 */
@Serializable
data class RecordingRecord(
    val id: String,
    val call: String,
    /** Everyone the recording needs permission from. */
    val consentParticipants: Set<UserId>,
    val participants: Set<DeviceId>,
    val reference: AttachmentReference,
    val transcript: Transcript? = null,
    val consents: List<RecordingConsent> = emptyList(),
)
