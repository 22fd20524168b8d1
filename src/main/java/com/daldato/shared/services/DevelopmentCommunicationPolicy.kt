/*
 * Supplies the development build's communication policy: fixed flags and status strings, a session
 * opening through the development identity backend, and peer synchronization handed to the
 * production peer directory. open returns a DeviceSession and ApplicationServices pair, which are
 * the types synchronizePeers later takes.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.Platform
import com.daldato.shared.messaging.EncryptedTransport
import kotlinx.coroutines.CoroutineScope

/**
 * The development build's policy: whichever account the development backend has signed in, one
 * device, messages from unknown senders delivered at once. The development transport is switched
 * off in this build (DevelopmentCommunication.enabled), so nothing opens it here.
 */
class DevelopmentCommunicationPolicy(
  private val backend: HttpIdentityBackend,
  private val deviceId: DeviceId,
  private val database: SaatvaDatabase,
  private val native: TransactionalSecureStorage,
  private val keys: SecureStorage,
  private val protectedState: TransactionalSecureStorage,
  private val platform: Platform,
  private val label: String,
) : CommunicationPolicy {
  /**
   * Sessions are not verified when they are established.
   */
  override val verifyOnEstablish: Boolean = false
  override val holdUnknownSenders: Boolean = false
  override val connectedStatus: String = "DEVELOPMENT_CONNECTED"
  override val disconnectedStatus: String = "DEVELOPMENT_DISCONNECTED"
  override val unavailableStatus: String = "DEVELOPMENT_UNAVAILABLE"

  override suspend fun open(scope: CoroutineScope): Pair<DeviceSession, ApplicationServices> {
    // getOrThrow turns a failed Result into a thrown exception. Because authorizedSession fails
    // until onboarding is complete, open aborts before any bootstrap runs.
    val session = backend.authorizedSession().getOrThrow()
    // A bootstrap failure also throws, and the session already fetched is discarded.
    val services = AuthenticatedAccountBootstrap.open(
      database, scope, backend, native, keys, protectedState, platform, label,
    ).getOrThrow()
    return session to services
  }

  /**
   * Each peer lookup calls authorizedDevices and throws on failure rather than returning a Result.
   * The directory is given this policy's deviceId, not the session's.
   */
  override suspend fun synchronizePeers(
    app: ApplicationServices,
    session: DeviceSession,
    transport: EncryptedTransport,
    peers: MutableMap<ConversationId, PeerEndpoint>,
    changed: () -> Unit,
  ) = ProductionPeerDirectory.synchronize(app, deviceId, transport, peers, { backend.authorizedDevices(it).getOrThrow() }, changed)
}
