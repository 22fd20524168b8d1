/*
 * Connects one signed-in account on this device to the identity backend and decides which peers to
 * trust. open must run first: it checks that the session belongs to the expected account and this
 * device, then builds the ApplicationServices that the other methods take. Held senders and peer
 * trust both come from backend lookups of an account's authorized devices, and each is throttled
 * to once a minute by state kept on this instance.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedTransport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Server-backed communication policy for one authenticated account on this installation.
 */
class ProductionCommunicationPolicy(
  private val backend: HttpIdentityBackend,
  private val deviceId: DeviceId,
  private val database: SaatvaDatabase,
  private val native: TransactionalSecureStorage,
  private val keys: SecureStorage,
  private val protectedState: TransactionalSecureStorage,
  private val platform: Platform,
  private val deviceName: String,
  private val expectedAccount: () -> UserId?,
) : CommunicationPolicy {
  override val verifyOnEstablish: Boolean = false
  override val holdUnknownSenders: Boolean = true
  override val multiDevice: Boolean = true
  override val connectedStatus: String = "CONNECTED"
  override val disconnectedStatus: String = "DISCONNECTED"
  override val unavailableStatus: String = "CONNECTION_UNAVAILABLE"

  /**
   * Time of the last lookup for each held sender, in milliseconds, used to throttle
   * acceptHeldSenders.
   */
  private val senderAttempts = mutableMapOf<DeviceId, Long>()
  private var refreshedAt = 0L

  override suspend fun open(scope: CoroutineScope): Pair<DeviceSession, ApplicationServices> {
    openStep("session")
    val session = backend.authorizedSession().getOrThrow()
    // Stops before bootstrap if the backend session belongs to a different account than the one
    // this policy serves.
    if (session.userId != expectedAccount()) throw IllegalArgumentException("Account profile mismatch")
    ProductionSessionPolicy.require(session, deviceId)

    openStep("bootstrap")
    val services = AuthenticatedAccountBootstrap.open(
      database,
      scope,
      backend,
      native,
      keys,
      protectedState,
      platform,
      deviceName,
    ).getOrThrow()
    services.verifyPeersOnEstablish = false
    // After bootstrap, this device must be active in the trust store and owned by the session's
    // account, or open fails.
    if (services.trust.requireActive(deviceId).userId != session.userId) error("Check failed.")
    openStep("ready")
    return session to services
  }

  private fun openStep(step: String) {
    System.err.println("DaldaTo runtime open: $step")
  }

  override suspend fun acceptHeldSenders(
    app: ApplicationServices,
    messages: ApplicationMessagingService,
    changed: () -> Unit,
  ) {
    val now = System.currentTimeMillis()
    messages.heldSenders().forEach { pending ->
      // Look up each held sender at most once a minute.
      if (now - (senderAttempts[pending] ?: 0L) < 60_000L) return@forEach
      senderAttempts[pending] = now
      // mutableMapOf keeps insertion order, so this drops the sender recorded earliest; updating
      // an existing sender does not move it.
      if (senderAttempts.size > 64) senderAttempts.keys.firstOrNull()?.let(senderAttempts::remove)
      try {
        val owner = backend.senderAccount(pending).getOrNull() ?: return@forEach
        val devices = backend.authorizedDevices(owner).getOrThrow()
        // The sender is released only if the backend lists its device among the owner's authorized
        // devices.
        if (devices.any { it.deviceId == pending }) {
          ProductionPeerDirectory.add(app, deviceId, owner, devices, "DaldaTo user", now)
          messages.released(pending)
          changed()
        }
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        // A failed lookup leaves the sender held until the next attempt.
      }
    }
  }

  override suspend fun synchronizePeers(
    app: ApplicationServices,
    session: DeviceSession,
    transport: EncryptedTransport,
    peers: MutableMap<ConversationId, PeerEndpoint>,
    changed: () -> Unit,
  ) {
    val now = System.currentTimeMillis()
    // refreshedAt starts at zero, so the first call always refreshes.
    val refreshTrust = now - refreshedAt >= 60_000L
    if (refreshTrust) refreshedAt = now
    ProductionPeerDirectory.synchronize(
      app = app,
      local = deviceId,
      transport = transport,
      peers = peers,
      resolve = if (refreshTrust) { owner -> backend.authorizedDevices(owner).getOrThrow() } else null,
      changed = changed,
    )
  }

  override fun deviceLinks(
    app: ApplicationServices,
    transport: EncryptedTransport,
  ): DeviceLinkExchange =
    DeviceLinkExchange(
      linking = app.linking(transport),
      trust = app.trust,
      crypto = app.crypto,
      transport = transport,
      accountDevices = { backend.accountDevices().getOrThrow() },
    )
}
