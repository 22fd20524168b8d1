package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.messaging.EncryptedTransport
import kotlinx.coroutines.CoroutineScope

/**
 * A build's communication governance.
 *
 * The consequences of governance are expressed as independent policy questions rather than
 * modes: labelling a contact verified is a different decision from admitting a stranger's
 * message, and neither is forced by the other.
 */
interface CommunicationPolicy {

    /**
     * Whether messages from unknown senders are held for acceptance rather than delivered.
     */
    val holdUnknownSenders: Boolean

    /**
     * Whether routing verifies each newly established contact key.
     */
    val verifyOnEstablish: Boolean

    /**
     * Whether the user may attach more than one device of their own to the account.
     */
    val multiDevice: Boolean
        get() = false

    /** The status line shown while the transport is live. */
    val connectedStatus: String

    /** The status line shown between attempts. */
    val disconnectedStatus: String

    /** The status line shown when the build has no messaging service at all. */
    val unavailableStatus: String

    /**
     * The device-link exchange this build offers over the shared channels, or null
     * when multi-device is not offered.
     */
    fun deviceLinks(
        app: ApplicationServices,
        transport: EncryptedTransport,
    ): DeviceLinkExchange? = null

    /**
     * Admit senders whose messages are being held. Most policies have nothing to do here.
     */
    suspend fun acceptHeldSenders(
        app: ApplicationServices,
        messages: ApplicationMessagingService,
        changed: () -> Unit,
    ) {}

    /**
     * Feed what the directory shows about the peers to wherever the policy derives its facts
     * from.
     */
    suspend fun synchronizePeers(
        app: ApplicationServices,
        session: DeviceSession,
        transport: EncryptedTransport,
        peers: MutableMap<ConversationId, PeerEndpoint>,
        changed: () -> Unit,
    )

    /**
     * Open the service graph a build of this policy binds — its security role and its storage —
     * over the scope the hosting application owns.
     */
    suspend fun open(scope: CoroutineScope): Pair<DeviceSession, ApplicationServices>
}
