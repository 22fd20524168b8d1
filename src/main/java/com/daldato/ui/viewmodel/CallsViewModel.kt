/*
 * Builds the call log state by fetching contacts and recent calls through repoCall, then storing
 * the raw calls and a display list derived from them. Loading and error flags are updated around
 * each fetch. A load runs once at construction and again on each emission of the optional changes
 * flow, always in the supplied scope. toItem turns each Call into a CallLogItemUi using a
 * contact-name map and the current device id. findCall searches only the latest loaded list, so it
 * returns null before the first successful load.
 */
package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The call log. Loads recent calls, renders them as [CallLogItemUi], and
 * exposes the raw [calls] for detail navigation.
 */
class CallsViewModel(
    internal val repositories: RepositoriesImpl,
    private val currentDeviceId: DeviceId?,
    private val scope: CoroutineScope,
    changes: Flow<Any>? = null,
) : ViewModel() {
    /**
     * Holds the last successfully loaded list, and a failed load leaves it unchanged.
     */
    private val _calls = MutableStateFlow<List<Call>>(emptyList())
    /** Recent calls — used to open a detail. */
    val calls: StateFlow<List<Call>> = _calls.asStateFlow()

    /**
     * Kept in the same order as calls, because both are assigned from the same list in one success
     * branch.
     */
    private val _items = MutableStateFlow<List<CallLogItemUi>>(emptyList())
    val items: StateFlow<List<CallLogItemUi>> = _items.asStateFlow()

    /**
     * Set to true at the start of each load and cleared on both success and failure.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Holds a localized message after the call list fails to load, and is reset to null when a new
     * load starts.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        load()
        // Re-load on every emission of [changes]; a null flow means no automatic reload.
        changes?.let { scope.launch { it.collect { load() } } }
    }

    fun load() {
        scope.launch {
            _isLoading.value = true; _error.value = null
            // Map participant ids → contact names for the item titles.
            val names = repoCall { repositories.getAllContacts() }
                .getOrNull()?.let { ChatPresentation.contactNames(it) } ?: emptyMap()
            // If loading contacts fails, names only falls back to an empty map, so every title
            // becomes unknown_contact. Only a failure of this call sets error.
            repoCall { repositories.getRecent(100) }
                .onSuccess { list ->
                    _calls.value = list
                    _items.value = list.map { it.toItem(names) }
                    _isLoading.value = false
                }
                .onFailure { _error.value = Strings.err_load_calls; _isLoading.value = false }
        }
    }

    private fun Call.toItem(names: Map<UserId, String>): CallLogItemUi {
        // Participants with no known name are dropped, so three participants with one named give a
        // single title.
        val titles = participants.mapNotNull { names[it.userId] }
        // Copied into locals so the null checks below can smart-cast them.
        val connected = connectedAt
        val ended = endedAt
        // durationMs counts from connection rather than start. A call connected at 10 s and ended
        // at 75 s gives 65000, and a call that never connected gives null.
        return CallLogItemUi(
            callId = callId,
            title = if (titles.isEmpty()) Strings.unknown_contact else titles.joinToString(", "),
            isVideo = type == CallType.VOIP_VIDEO || type == CallType.GROUP_VOIP_VIDEO,
            isGroup = type == CallType.GROUP_VOIP_AUDIO || type == CallType.GROUP_VOIP_VIDEO,
            direction = when {
                // Without a device id the direction stays UNKNOWN even for this device's own
                // calls.
                currentDeviceId == null -> CallDirection.UNKNOWN
                initiatorDeviceId == currentDeviceId -> CallDirection.OUTGOING
                else -> CallDirection.INCOMING
            },
            missed = endReason == CallEndReason.MISSED,
            startedAt = startedAt,
            durationMs = if (connected != null && ended != null) {
                (ended - connected).inWholeMilliseconds
            } else null,
            hasRecording = recordingRef != null,
            hasTranscript = transcriptRef != null,
            hasSummary = summaryRef != null,
            participantUserIds = participants.map { it.userId }.distinct(),
        )
    }

    /** The stored [Call] for [id], or null. */
    fun findCall(id: CallId): Call? = _calls.value.find { it.callId == id }
}
