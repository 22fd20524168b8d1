/*
 * Immutable, serializable record of one call: initiator, participants, start, connect and end
 * instants, end reason, and optional recording, transcript and summary references.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates this class's serializer, so every property type must
 * itself be serializable.
 */
@Serializable
public data class Call(
    public val callId: CallId,
    public val type: CallType,
    public val initiatorDeviceId: DeviceId,
    public val participants: List<CallParticipant>,
    public val startedAt: Instant,
    public val connectedAt: Instant?,
    public val endedAt: Instant?,
    public val endReason: CallEndReason,
    public val recordingRef: RecordingRef?,
    public val transcriptRef: TranscriptRef?,
    public val summaryRef: SummaryRef?,
    public val metadata: CallMetadata,
)
