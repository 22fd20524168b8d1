/*
 * Records a connected two-party call only when both parties have signed consent, then stores the
 * audio as a prepared attachment that its participants can transcribe on the device, read back or
 * send on. Consents made by signConsent pass through authorize, which start, registerRecorded and
 * stop all run first. start and stop bracket the native capture and keep the consent list in the
 * store under the call id, so stop needs an earlier successful start. All reads go through call or
 * record, which require this device to be active and to be a party.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import org.signal.libsignal.protocol.IdentityKey
import java.util.UUID

class CallRecordingService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val attachments: AttachmentService,
    private val mediaMessages: AttachmentMessagingService,
    private val now: () -> Long,
    private val capture: AuthorizedRecordingCapture? = null,
) {
    // A participant is this device or a peer the trust service delivers to; a peer of another
    // account is never ACTIVE there.
    private fun participant(id: DeviceId) = checkNotNull(trust.device(id)).also { require(trust.canReceive(id)) }
    /**
     * Fails unless the call exists, this device is active and it is the caller or the callee.
     */
    private fun call(id: String): SignallingCall {
        val call = checkNotNull(state.transaction { it.calls[id] }); trust.requireActive(crypto.deviceId)
        require(crypto.deviceId in setOf(call.caller, call.callee)); return call
    }
    /**
     * The signature covers the JSON of the consent before its signature is set, and authorize
     * checks it against the JSON with the signature emptied; addExact turns an overflowing expiry
     * into a failed Result.
     */
    fun signConsent(id: String, accepted: Boolean, confirmed: Boolean): Result<RecordingConsent> = runCatching {
        require(confirmed); val call = call(id); require(call.state == SignallingState.CONNECTED)
        // Consent is valid for five minutes from signing.
        RecordingConsent(callId = id, participants = setOf(call.caller, call.callee), device = crypto.deviceId, accepted = accepted, expiresAt = Math.addExact(now(), 300_000L)).let {
            it.copy(signature = crypto.signLifecycleStatement(serviceJson.encodeToString(RecordingConsent.serializer(), it).encodeToByteArray()))
        }
    }
    private fun authorize(id: String, consents: List<RecordingConsent>) {
        val call = call(id); require(call.state == SignallingState.CONNECTED)
        // Exactly one consent per party is needed: two from the same device, or one party missing,
        // fails the size or device-set check.
        val participants = setOf(call.caller, call.callee); require(consents.size == participants.size && consents.map { it.device }.toSet() == participants)
        // The expiry must lie in (now, now + 300000]; a consent expiring at 301_000 passes at now
        // 300_999 and fails at now 301_000.
        consents.forEach { consent ->
            require(
                consent.purpose == "saatva-recording-consent-v1" &&
                    consent.callId == id &&
                    consent.participants == participants &&
                    consent.accepted &&
                    consent.expiresAt > now() &&
                    consent.expiresAt <= now() + 300_000,
            )
            // Each consent is checked with its own device's identity key, and participant also
            // requires that the trust service can still deliver to that device.
            val key = IdentityKey(DeviceTrustService.publicIdentity(participant(consent.device))).publicKey
            require(key.verifySignature(serviceJson.encodeToString(RecordingConsent.serializer(), consent.copy(signature = ByteArray(0))).encodeToByteArray(), consent.signature))
        }
    }
    suspend fun start(id: String, consents: List<RecordingConsent>): Result<Unit> = result {
        // A second start for a call that is already recording fails here, before capture begins.
        authorize(id, consents); state.transaction { require(id !in it.recordingConsents) }
        val capture = checkNotNull(this.capture) { "Native recording capture unavailable" }
        capture.start(id)
        // If storing the consents fails, capture is stopped and its buffer zeroed before the error
        // is rethrown, so no capture runs without a stored consent list.
        try { state.transaction { it.recordingConsents[id] = consents.toMutableList() } } catch (error: Exception) { try { capture.stop(id).fill(0) } catch (_: Exception) { }; throw error }
    }
    fun registerRecorded(id: String, consents: List<RecordingConsent>, bytes: ByteArray, mime: String, durationMillis: Long): Result<String> = runCatching {
        authorize(id, consents)
        val reference = attachments.prepare(AttachmentKind.AUDIO, mime, bytes, durationMillis = durationMillis).getOrThrow()
        val participants = consents.map { it.device }.toSet()
        // Stores the user ids and device ids of the consenting devices, and returns a random UUID
        // as the recording id.
        RecordingRecord(UUID.randomUUID().toString(), id, participants.map { participant(it).userId }.toSet(), participants, reference, consents = consents).also { record -> state.transaction { it.recordings[record.id] = record } }.id
    }
    suspend fun stop(id: String, consents: List<RecordingConsent>, mime: String, durationMillis: Long): Result<String> = result {
        call(id)
        // Only a call started by start can be stopped; the consent list is removed once capture
        // returns its bytes, and the bytes are zeroed whether or not registration succeeds.
        require(state.transaction { id in it.recordingConsents })
        val bytes = checkNotNull(capture) { "Native recording capture unavailable" }.stop(id)
        state.transaction { it.recordingConsents.remove(id) }
        try { registerRecorded(id, consents, bytes, mime, durationMillis).getOrThrow() } finally { bytes.fill(0) }
    }
    private fun record(id: String): RecordingRecord =
        checkNotNull(state.transaction { it.recordings[id] }).also { trust.requireActive(crypto.deviceId); require(crypto.deviceId in it.participants) }
    suspend fun transcribe(id: String, provider: LocalSpeechTranscriber, confirmed: Boolean): Result<Transcript> = result {
        require(confirmed && provider.runsOnDevice); val record = record(id); val bytes = attachments.readPrepared(record.reference).getOrThrow()
        val transcript = try { provider.transcribe(bytes, record.reference.mime) } finally { bytes.fill(0) }
        require(transcript.segments.size <= 5_000 && transcript.segments.all {
            // A missing duration counts as 0; with a duration of 60_000, one segment ending at
            // 61_000 rejects the whole transcript, and nothing is stored.
            it.speaker in record.participants && it.startMillis >= 0 && it.endMillis >= it.startMillis && it.endMillis <= (record.reference.durationMillis ?: 0) && it.text.length <= 4_000 && Regex("[A-Za-z-]{2,20}").matches(it.language)
        })
        state.transaction { it.recordings[id] = record.copy(transcript = transcript) }; transcript
    }
    suspend fun shareRecording(id: String, peer: DeviceId, conversation: ConversationId, confirmed: Boolean): Result<MessageId> =
        result { require(confirmed); mediaMessages.send(peer, conversation, record(id).reference).getOrThrow() }
    /**
     * Fails when no transcript has been stored yet.
     */
    fun transcript(id: String): Result<Transcript> = runCatching { checkNotNull(record(id).transcript) }
    fun metadata(id: String): Result<RecordingRecord> = runCatching { record(id) }
}
