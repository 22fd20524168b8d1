/*
 * Keeps one device's signed-in session running and exposes messaging operations on top of it.
 * start launches a loop on the IO dispatcher that opens services through the policy, loads self
 * messages and runs the transport until it ends or fails. After each attempt it clears the
 * transport-bound services and waits up to two seconds, or until refresh, before trying again.
 * Public operations read the volatile service fields on each call and fail with UNAVAILABLE,
 * TRANSPORT or UNAUTHORIZED when a field is absent. Successful changes bump the revision counter.
 * close ends the loop and resets the shared state, and start must run at most once, before close.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.shared.domain.PlaintextCache
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.SelfMessage
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedEnvelope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Marks message text that carries a serialized attachment reference; project checks for the same
 * literal prefix.
 */
const val DIRECT_ATTACHMENT_PREFIX = "saatva-attachment-v1:"

/**
 * Only the presence of this key in protectedState matters: init and setLowDataCalls test and write
 * it, and the stored byte is never read.
 */
private const val CALL_LOW_DATA_KEY = "call-low-data-v1"

open class CommunicationRuntime(
    val backend: HttpIdentityBackend,
    val deviceId: DeviceId,
    private val database: SaatvaDatabase,
    private val scope: CoroutineScope,
    internal val protectedState: TransactionalSecureStorage,
    internal val policy: CommunicationPolicy,
    callMedia: NativeWebRtcFactory? = null,
) {
    /**
     * Caught by the loop in start, which reports the disconnected status instead of a failure and
     * then opens a new session after the pause.
     */
    internal class SessionReopen : Exception("Account registry imported; reopening the authenticated session")

    /**
     * Non-null once start has launched the loop; close cancels it and sets it back to null.
     */
    private var job: Job? = null
    @Volatile
    private var closed = false
    /**
     * Counter behind revision; markChanged increments it so observers see a new value after each
     * change.
     */
    internal val changed = MutableStateFlow(0L)
    /**
     * Created once per runtime and detached at the end of every session attempt and on close.
     */
    val calls = AppCallService(backend.callRooms(), callMedia, scope)
    val revision: StateFlow<Long> = changed.asStateFlow()
    @Volatile
    internal var messaging: ApplicationMessagingService? = null

    @Volatile
    internal var accountMessages: MultiDeviceMessagingService? = null

    @Volatile
    var deviceLinks: DeviceLinkExchange? = null
        internal set

    @Volatile
    internal var synchronization: DeltaSyncService? = null

    @Volatile
    internal var deletion: MessageDeletionService? = null

    @Volatile
    internal var groupMessages: GroupMessagingService? = null

    @Volatile
    var privateGroups: PrivateGroupApplicationService? = null
        internal set
    /**
     * The clients below are built once, with this runtime, and are kept across session reopenings.
     */
    val groupsClient: PrivateGroupClient = CommunicationRuntimeGroupsClient(this)
    val directFiles: DirectFileClient = CommunicationRuntimeDirectFiles(this)
    val communities: CommunityClient = CommunicationCommunityClient(this)
    val backups: BackupClient = CommunicationRuntimeBackupClient(this)
    /**
     * Set when a session opens, and cleared only by close, so it remains set between a failed
     * attempt and the next one.
     */
    @Volatile var services: ApplicationServices? = null
        private set
    /**
     * Built from the first opened services and reused for later sessions until close.
     */
    @Volatile var modelWorkspace: ModelWorkspace? = null
        private set
    internal val selfState = MutableStateFlow<List<SelfMessage>>(emptyList())
    val selfEntries: StateFlow<List<SelfMessage>> = selfState.asStateFlow()
    /**
     * Starts disconnected; a failed attempt sets it to the unavailable status plus a reason.
     */
    internal val connectionState = MutableStateFlow(policy.disconnectedStatus)
    val status: StateFlow<String> = connectionState.asStateFlow()
    /**
     * Direct sends and retries refuse a conversation with no entry here, failing with
     * UNAUTHORIZED.
     */
    internal val peers = ConcurrentHashMap<ConversationId, PeerEndpoint>()

    @Volatile internal var reopenRequested: Boolean = false

    internal var backupAttemptAt: Long = 0L
    internal var historyPublishedAt: Long = 0L

    /**
     * Restores the low-data call setting saved by setLowDataCalls.
     */
    init { if (protectedState.contains(CALL_LOW_DATA_KEY)) calls.setLowData(true) }

    fun setLowDataCalls(enabled: Boolean) {
        if (enabled) protectedState.put(CALL_LOW_DATA_KEY, byteArrayOf(1)) else protectedState.delete(CALL_LOW_DATA_KEY)
        calls.setLowData(enabled)
    }

    /**
     * StateFlow drops equal values, so incrementing guarantees a distinct value and an emission
     * for each change.
     */
    protected fun markChanged() { changed.value += 1 }

    fun start() {
        // Throws IllegalStateException after close or on a second start.
        check(!closed && job == null)
        job = scope.launch(Dispatchers.IO) {
            // Keeps reopening the session until the runtime is closed, pausing between attempts.
            while (isActive) {
                try {
                    // Resets the extra failure detail so the status built in the catch block only
                    // reflects this attempt.
                    operationFailure = null
                    val (session, opened) = policy.open(this)
                    // If cancellation or close happened while policy.open was running, the loop
                    // stops before publishing the new services.
                    ensureActive()
                    if (closed) return@launch
                    services = opened
                    if (modelWorkspace == null) modelWorkspace = opened.models(backend)
                    selfState.value = opened.selfMessages().list().getOrThrow()
                    // getOrThrow sends a transport failure to the catch blocks; a normal return
                    // still falls through to the pause and a fresh attempt.
                    backend.messaging { transport ->
                        RuntimeStartLoop(opened, this@CommunicationRuntime, this@launch, session)(transport)
                    }.getOrThrow()
                } catch (_: SessionReopen) {
                    connectionState.value = policy.disconnectedStatus
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // Example: an IllegalStateException raised in a com.daldato method named
                    // load gives the reason "IllegalStateException:load".
                    val reason = when (error) {
                        is CommunicationsException -> error.reason.name + (backend.developmentNetworkFailureType?.let { ":$it" } ?: "")
                        is ApplicationServiceException -> error.failure.name
                        else -> error.javaClass.simpleName + ":" + (error.stackTrace.firstOrNull { it.className.startsWith("com.daldato.") }?.methodName ?: "unknown")
                    }
                    // For example, a CommunicationsException whose reason is TRANSPORT, with no
                    // network detail and no operationFailure, yields the unavailable status
                    // followed by ":TRANSPORT".
                    connectionState.value = policy.unavailableStatus + ":" + reason + (operationFailure?.let { ":$it" } ?: "")
                } finally {
                    // Only the transport-bound services are cleared here; services,
                    // synchronization, deletion, group services and peers stay until close.
                    messaging = null
                    accountMessages = null
                    deviceLinks = null
                    calls.detach()
                }
                // Runs after failures and after a normal transport end alike; cancellation, or a
                // refresh, also ends this wait.
                withTimeoutOrNull(2_000) { wake.receive() }
            }
        }
    }

    /**
     * Conflated, so several refresh calls collapse into one wake-up, and a refresh sent while an
     * attempt is still running ends the next pause at once.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)

    /** Cuts the pause between session attempts short, so a dropped session is reopened at once. */
    fun refresh() {
        // trySend never suspends, so refresh can be called from any thread.
        wake.trySend(Unit)
    }

    fun close() {
        // Set before cancelling so that an attempt finishing policy.open afterwards returns
        // without publishing services.
        closed = true
        job?.cancel()
        job = null
        calls.detach()
        messaging = null; accountMessages = null; deviceLinks = null; synchronization = null; deletion = null; groupMessages = null; privateGroups = null
        services = null
        modelWorkspace = null
        peers.clear()
        selfState.value = emptyList()
        connectionState.value = policy.disconnectedStatus
    }
    /**
     * Extra failure detail appended to the unavailable status; it is cleared at the start of each
     * attempt.
     */
    internal var operationFailure: String? = null

    /**
     * Falls back to this device alone when no session is open or this device is unknown to trust.
     * Otherwise it returns every trusted device of the same user plus this one.
     */
    fun ownDevices(): Set<DeviceId> {
        val current = services ?: return setOf(deviceId)
        val userId = current.trust.device(deviceId)?.userId ?: return setOf(deviceId)
        return (current.trust.devices().filter { it.userId == userId }.map { it.deviceId }.toSet() + deviceId)
    }

    /**
     * Without a multi-device service, the list is returned unchanged.
     */
    fun visible(messages: List<Message>): List<Message> {
        val duplicates = accountMessages?.duplicateCopies() ?: return messages
        return messages.filterNot { it.messageId in duplicates }
    }

    suspend fun deleteMessage(id: MessageId, scope: DeleteScope): Result<Unit> = result {
        val service = deletion ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        service.delete(id, scope).getOrThrow()
        markChanged()
    }

    /**
     * With no deletion service, checkNotNull fails with IllegalStateException rather than an
     * UNAVAILABLE failure.
     */
    suspend fun deletionDeliveries(id: MessageId): Result<List<DeletionDelivery>> = result { checkNotNull(deletion).deliveries(id) }

    suspend fun sendSelf(text: String): Result<Unit> = result {
        val active = services ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        // The sync service may be null here; the list is reloaded afterwards so selfEntries shows
        // the new entry.
        active.selfMessages(synchronization).send(text).getOrThrow()
        selfState.value = active.selfMessages().list().getOrThrow()
        markChanged()
    }

    suspend fun setBlocked(target: UserId, blocked: Boolean): Result<Unit> = result {
        val active = services ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        val sync = synchronization ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        val own = active.trust.requireActive(deviceId).userId
        // A user cannot block themselves, and the target must be one of that user's own contacts.
        require(own != target)
        require(active.repositories.getAllContacts().getOrThrow()
            .filter { it.contactUserId == target && it.ownerUserId == own }.isNotEmpty())
        // Devices without history sync keep the block locally instead of syncing it.
        if (!active.trust.requireActive(deviceId).permissions.syncHistory) {
            if (blocked) active.privacy.block(deviceId, target) else active.privacy.unblock(deviceId, target)
        } else {
            sync.recordBlock(target, blocked)
        }
        markChanged()
    }

    suspend fun sendText(
        conversation: ConversationId,
        text: String,
        quiet: Boolean = false,
        replyTo: MessageId? = null,
    ): Result<Message> = result {
        val active = checkNotNull(services)
        val record = active.repositories.getById(conversation).getOrThrow()
        // Any non-group conversation, including one with no stored record, takes the direct path.
        if (record?.type != ConversationType.GROUP) {
            require(replyTo == null) { "Authenticated direct replies unavailable" }
            val endpoint = peers[conversation] ?: throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
            val service = messaging ?: throw ApplicationServiceException(ApplicationFailure.TRANSPORT)
            val multiDevice = accountMessages
            val sentId = if (multiDevice == null) {
                service.send(endpoint.deviceId, conversation, text, quiet = quiet).getOrThrow()
            } else {
                // Fan-out to every device of the peer; the canonical copy is the one reported back.
                val copies = multiDevice.send(endpoint.userId, conversation, text, quiet = quiet).getOrThrow()
                // canonical chooses one device among the returned copies. If it returns null or a
                // device with no copy, the send is reported as UNAUTHORIZED. Otherwise that copy's
                // Result gives the message id.
                val canonical = multiDevice.canonical(copies.keys, endpoint.userId)
                val copy = canonical?.let { copies[it] } ?: throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
                copy.getOrThrow()
            }
            markChanged()
            // The stored message is projected so the caller receives it with readable text.
            return@result project(checkNotNull(service.message(sentId).getOrThrow())).getOrThrow()
        }
        // Quiet sends are rejected for groups; replies are allowed only on this path.
        require(!quiet) { "Quiet group notifications unavailable" }
        val groups = checkNotNull(groupMessages)
        val sent = groups.send(conversation.value, text, replyTo = replyTo?.value).getOrThrow()
        markChanged()
        project(checkNotNull(active.repositories.getById(MessageId(sent)).getOrThrow())).getOrThrow()
    }

    suspend fun retryText(id: MessageId): Result<Message> = result {
        val service = messaging ?: throw ApplicationServiceException(ApplicationFailure.TRANSPORT)
        val message = checkNotNull(service.message(id).getOrThrow())
        // Only undeleted messages sent from this device can be retried.
        require(message.senderDeviceId == deviceId && message.deletedAt == null)
        if (peers[message.conversationId] == null) throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
        // The recipient is taken from the stored envelope, so the retry goes to the device of the
        // first send, under the same id.
        val recipient = EncryptedEnvelope.decode(message.envelope).recipient
        val conversation = message.conversationId
        val text = service.read(id).getOrThrow()
        service.retry(recipient, conversation, text, id).getOrThrow()
        markChanged()
        project(checkNotNull(service.message(id).getOrThrow())).getOrThrow()
    }

    suspend fun isQuiet(id: MessageId): Result<Boolean> = result { checkNotNull(messaging).isQuiet(id).getOrThrow() }

    /**
     * Adds readable text to a message as a memory-only plaintext cache, using the group or direct
     * service depending on the conversation type.
     */
    suspend fun project(message: Message): Result<Message> = result {
        // A failed or missing conversation lookup yields null, so the message is treated as
        // direct.
        val type = services?.repositories?.getById(message.conversationId)?.getOrNull()?.type
        if (type == ConversationType.GROUP) {
            // Deleted group messages are returned without any cached text.
            if (message.deletedAt != null) return@result message.copy(plaintextCache = null)
            val group = checkNotNull(groupMessages).read(message.messageId.value).getOrThrow()
            val text = if (group.kind == GroupContentKind.ATTACHMENT) {
                val payload = group.text.removePrefix("saatva-attachment-v1:").encodeToByteArray()
                val reference = try {
                    serviceJson.decodeFromString(AttachmentReference.serializer(), payload.decodeToString())
                } catch (e: Exception) {
                    // Any decoding error becomes IllegalArgumentException, which fails the whole
                    // projection of this group message.
                    throw IllegalArgumentException("Invalid service payload")
                }
                // The attachment key is wiped once the label has been built.
                try {
                    "Attachment: " + (reference.displayName ?: "File")
                } finally {
                    // The key is zeroed whether or not building the label succeeds.
                    reference.key.fill(0)
                }
            } else {
                group.text
            }
            // Inverts the reaction map: for example, entries a to X and b to X become X mapped to
            // the list [a, b].
            val reactions = group.reactions.entries.groupBy({ it.value }, { it.key })
            return@result message.copy(
                plaintextCache = PlaintextCache(text, emptyList(), "memory-only"),
                reactions = reactions,
            )
        }
        val service = messaging ?: throw ApplicationServiceException(ApplicationFailure.TRANSPORT)
        var text = service.read(message.messageId).getOrThrow()
        if (text.startsWith("saatva-attachment-v1:")) {
            // For direct messages, a reference that cannot be decoded is ignored, and the text
            // falls back to "Attachment".
            val reference = runCatching {
                val payload = text.removePrefix("saatva-attachment-v1:").encodeToByteArray()
                try {
                    serviceJson.decodeFromString(AttachmentReference.serializer(), payload.decodeToString())
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
            }.getOrNull()
            text = reference?.let {
                try {
                    "Attachment: " + (it.displayName ?: "File")
                } finally {
                    it.key.fill(0)
                }
            } ?: "Attachment"
        }
        // Direct messages keep the message's own reactions; only the cached text is replaced.
        message.copy(plaintextCache = PlaintextCache(text, emptyList(), "memory-only"))
    }

}
