/*
 * Adapts the runtime's call service to the UI-facing AppCalls interface. Call state flows from the
 * service's current call, through the snapshot mapping, into a StateFlow shared in the given
 * scope. Commands go straight to the service, except low-data toggling and saving text, which go
 * to the runtime. Identity and name lookups read runtime.services, which may be null, and fall
 * back to null or a localized unknown-caller string.
 */
package com.daldato.ui.calls

import com.daldato.shared.domain.UserId
import com.daldato.shared.services.AppCall
import com.daldato.shared.services.CommunicationRuntime
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The live [AppCalls] seam, delegating to the call service owned by the
 * `CommunicationRuntime`. Its current call is re-mapped to UI-facing
 * snapshots and shared eagerly, so `current` always holds a value, even
 * before any collector starts.
 */
open class RuntimeAppCalls(
    private val runtime: CommunicationRuntime,
    scope: CoroutineScope,
    override val videoSupported: Boolean,
) : AppCalls {
    /**
     * A getter, so each command re-reads runtime.calls at the moment it is issued, whereas
     * current's flow is taken from the service once, at construction.
     */
    private val service get() = runtime.calls

    override val current: StateFlow<AppCallSnapshot?> = service.current
        .map { it?.snapshot() }
        .stateIn(scope, SharingStarted.Eagerly, null)

    override val self: UserId?
        get() {
            val comms = runtime.services ?: return null
            // Yields null when services or trust is null, or when no device matches this runtime's
            // device id.
            return comms.trust?.device(runtime.deviceId)?.userId
        }

    override fun start(user: UserId, video: Boolean): Boolean =
        // A video start is only passed on when video is supported.
        service.start(user, video && videoSupported)

    override fun accept() = service.accept()

    override fun reject() = service.reject()

    override fun end() = service.end()

    override fun setMuted(muted: Boolean) = service.setMuted(muted)

    override fun setCamera(on: Boolean) = service.setCamera(on)

    override fun dismiss() = service.dismiss()

    override val lowData: Boolean? get() = service.lowData

    /**
     * The write goes through the runtime, while the lowData read above comes from the service.
     */
    override fun setLowData(enabled: Boolean) = runtime.setLowDataCalls(enabled)

    override fun requestTranscript() = service.requestTranscript()

    override fun respondTranscript(accept: Boolean) = service.respondTranscript(accept)

    override fun stopTranscript() = service.stopTranscript()

    /**
     * Only success or failure is reported, and the failure cause is dropped.
     */
    override suspend fun saveToMe(text: String): Boolean =
        runtime.sendSelf(text).isSuccess

    override suspend fun nameOf(user: UserId): String {
        // Present name only — never the raw user id.
        val comms = runtime.services ?: return Strings.unknown_caller
        val contacts = comms.repositories ?: return Strings.unknown_caller
        // A failed contact load becomes null here and so falls back to the unknown caller; with
        // duplicate contacts the first match wins.
        val name = contacts.getAllContacts().getOrNull()
            ?.firstOrNull { it.contactUserId == user }
            ?.displayName
        // A blank display name such as "  " also gives the unknown-caller string.
        return if (name.isNullOrBlank()) Strings.unknown_caller else name
    }

    /**
     * The enums are converted by constant name, so each UI enum must hold every name the service
     * uses; otherwise valueOf throws IllegalArgumentException. A null end gives a null outcome.
     */
    private fun AppCall.snapshot(): AppCallSnapshot =
        AppCallSnapshot(
            room = room,
            peer = peer,
            video = video,
            outgoing = outgoing,
            stage = AppCallStage.valueOf(phase.name),
            startedAt = startedAt,
            connectedAt = connectedAt,
            outcome = end?.let { AppCallOutcome.valueOf(it.name) },
            muted = muted,
            cameraOn = cameraOn,
            transcript = AppTranscript.valueOf(transcript.name),
            lines = lines.map { AppTranscriptLine(it.fromSelf, it.atMs, it.text, it.language) },
            endedAt = endedAt,
        )
}
