/*
 * Builds the release runtime by giving CommunicationRuntime a ProductionCommunicationPolicy made
 * from the same backend, device, database and storage arguments. It refuses development backends
 * when constructed. It adds contact discovery on top: addContact looks up a user through the
 * backend, rejects the caller's own account and users without authorized devices, registers the
 * peer in ProductionPeerDirectory, then calls markChanged. Failures come back as Result failures
 * carrying a DiscoveryFailure, but cancellation is rethrown.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DiscoveredContact
import com.daldato.shared.domain.DiscoveryException
import com.daldato.shared.domain.DiscoveryFailure
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

const val UNKNOWN_SENDER_NAME = "DaldaTo user"

class ProductionCommunicationRuntime(
    backend: HttpIdentityBackend,
    deviceId: DeviceId,
    database: SaatvaDatabase,
    scope: CoroutineScope,
    native: TransactionalSecureStorage,
    keys: SecureStorage,
    protectedState: TransactionalSecureStorage,
    platform: Platform,
    deviceName: String,
    expectedAccount: () -> UserId?,
    private val now: () -> Long = { System.currentTimeMillis() },
    callMedia: NativeWebRtcFactory? = null,
) : CommunicationRuntime(
    backend,
    deviceId,
    database,
    scope,
    protectedState,
    ProductionCommunicationPolicy(
        backend,
        deviceId,
        database,
        native,
        keys,
        protectedState,
        platform,
        deviceName,
        expectedAccount,
    ),
    callMedia,
) {
    init {
        // Construction fails with IllegalArgumentException, so no instance ever exists against a
        // development backend.
        require(!backend.isDevelopment) { "Release runtime requires a production identity backend" }
    }

    suspend fun setDiscoverable(enabled: Boolean) = backend.setDiscoverable(enabled)
    suspend fun discoverable(): Result<Boolean> = backend.discoverable()
    // Keeps only the conversation from the discovered contact, so a lookup with no match yields
    // success(null).
    suspend fun addContactByEmail(email: String, displayName: String): Result<ConversationId?> =
        addContact(OtpChannel.EMAIL, email, displayName)
            .map { it?.conversation }

    suspend fun addContact(
        channel: OtpChannel,
        identifier: String,
        displayName: String,
    ): Result<DiscoveredContact?> = try {
        // Without services discovery cannot proceed, so it fails as UNAVAILABLE.
        val app = services ?: throw DiscoveryException(DiscoveryFailure.UNAVAILABLE)
        val user = backend.discover(channel, identifier).getOrThrow()
            ?: return Result.success(null)
        // Compares against the user in this device's active trust record, so a person cannot add
        // their own account.
        if (user == app.trust.requireActive(deviceId).userId) {
            throw DiscoveryException(DiscoveryFailure.OWN_ACCOUNT)
        }
        val devices = backend.authorizedDevices(user).getOrThrow()
        if (devices.isEmpty()) throw DiscoveryException(DiscoveryFailure.UNAVAILABLE)
        val conversation = ProductionPeerDirectory.add(
            app,
            deviceId,
            user,
            devices,
            displayName,
            now(),
        )
        // Runs only after the peer was added, so any earlier failure leaves no change signal.
        markChanged()
        Result.success(DiscoveredContact(user, conversation))
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation is not turned into a failed Result by the
        // catch-all below.
        throw error
    } catch (error: DiscoveryException) {
        Result.failure(error)
    } catch (error: CommunicationsException) {
        // A CommunicationsException with reason NETWORK_FAILURE becomes DiscoveryFailure.NETWORK,
        // and any reason other than RATE_LIMITED maps to UNAVAILABLE.
        Result.failure(DiscoveryException(
            when (error.reason) {
                CommunicationsFailure.RATE_LIMITED -> DiscoveryFailure.RATE_LIMITED
                CommunicationsFailure.NETWORK_FAILURE -> DiscoveryFailure.NETWORK
                else -> DiscoveryFailure.UNAVAILABLE
            },
        ))
    } catch (_: Exception) {
        Result.failure(DiscoveryException(DiscoveryFailure.UNAVAILABLE))
    }
}
