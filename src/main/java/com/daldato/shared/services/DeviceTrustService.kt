/*
 * Keeps a device registry with per-device status, a primary device id and revision counters, and
 * every read or change runs inside a `state.transaction`. The local primary approves peers and
 * links same-account devices through a signed challenge. `beginLink` stores a signed challenge,
 * the candidate's `signLink` countersigns it, and `approveLink` consumes it and registers the
 * candidate. The primary exports its registry as signed bytes. Other devices import it through
 * `importRegistry` for their own account or `importPeerRegistry` for another account's primary,
 * with revision and digest checks. Revocation marks entries REVOKED, deletes sessions through the
 * crypto provider and calls `wipeLocalSecrets` when the local device itself is revoked.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.VerifiedAccountSession
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.encodeToString
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.InvalidKeyException

/**
 * `now` is injectable so challenge timing can be driven by a test clock. `wipeLocalSecrets` is
 * called only after the transaction that marks the local device REVOKED has run.
 */
class DeviceTrustService(
    val localDevice: DeviceId,
    private val state: LocalServiceStore,
    private val crypto: LibSignalMessagingProvider,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val wipeLocalSecrets: () -> Unit
) {
    init {
        // Keeps `localDevice` and the crypto provider on the same device, so `identityPublicKey()`
        // is the local device's key in every check below.
        require(localDevice == crypto.deviceId)
    }

    // Records the local device after account verification, and all checks run inside the same
    // transaction as the write. Three keys must agree byte for byte, using
    // `MessageDigest.isEqual`: the session key, the crypto provider's key, and the device entry's
    // Base64-decoded key.
    internal fun registerAuthorizedLocal(device: Device, session: VerifiedAccountSession) {
        state.transaction { s ->
            require(session.contacts.accountVerified && session.deviceId == localDevice && device.deviceId == localDevice)
            require(session.userId == device.userId && s.account == device.userId.value)
            require(
                MessageDigest.isEqual(session.identityPublicKey, crypto.identityPublicKey()) &&
                    MessageDigest.isEqual(publicIdentity(device), session.identityPublicKey)
            )
            // A local device once marked REVOKED cannot register itself again.
            check(s.devices[localDevice.value]?.status != DeviceStatus.REVOKED)
            // Only a device allowed to manage devices may hold the primary role
            if (device.permissions.manageDevices) {
                // The primary role can be taken only when it is free or already local; another
                // device holding it makes this throw `IllegalStateException`.
                check(s.primary == null || s.primary == localDevice.value)
                s.primary = localDevice.value
            } else if (s.primary == localDevice.value) {
                // Losing `manageDevices` also gives up the primary role, so `requirePrimary` fails
                // afterwards.
                s.primary = null
            }
            s.devices[localDevice.value] = device
            // `addExact` throws `ArithmeticException` on overflow instead of wrapping.
            s.registryRevision = Math.addExact(s.registryRevision, 1L)
        }
    }

    // Bootstraps the registry on a completely empty store only. The stored entry is forced to
    // ACTIVE whatever status was passed in. The lambda ends in a postfix increment, so the
    // returned `Long` is the revision before the bump: on a new store it returns 0 and stores 1.
    fun registerPrimary(device: Device): Long = state.transaction { s ->
        check(s.primary == null && s.devices.isEmpty()) { "Primary already established" }
        require(s.account == null || s.account == device.userId.value)
        require(device.deviceId == localDevice && device.permissions.manageDevices)
        require(MessageDigest.isEqual(publicIdentity(device), crypto.identityPublicKey()))
        s.primary = localDevice.value
        s.devices[localDevice.value] = device.copy(status = DeviceStatus.ACTIVE)
        s.registryRevision++
    }

    // Each accessor opens its own transaction, so two calls in a row may see different states.
    fun device(id: DeviceId): Device? = state.transaction { it.devices[id.value] }
    fun devices(): List<Device> = state.transaction { it.devices.values.toList() }
    // An unknown id throws `IllegalStateException` from `error`, while a known but non-ACTIVE
    // device throws `SecurityException`.
    fun requireActive(id: DeviceId): Device = (device(id) ?: error("Unknown device")).also {
        if (it.status != DeviceStatus.ACTIVE) throw SecurityException("Device not active")
    }
    // Only the local device can act as primary: it must be ACTIVE, hold `manageDevices` and be the
    // stored primary id. The ACTIVE check and the primary check use separate transactions.
    fun requirePrimary(actor: DeviceId) {
        check(actor == localDevice) { "Local primary authorization required" }
        val actorDevice = requireActive(actor)
        state.transaction { check(it.primary == actor.value && actorDevice.permissions.manageDevices) { "Primary authorization required" } }
    }
    // An unknown id yields null, which is not in the set, so the result is false; REVOKED devices
    // are also false.
    fun canReceive(id: DeviceId): Boolean =
        device(id)?.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE, DeviceStatus.TRUSTED)
    // TRUSTED devices are excluded from sync, and the target must hold `syncHistory` and share the
    // local device's account.
    fun requireSync(id: DeviceId): Device = checkNotNull(device(id)).also { target ->
        check(target.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE) && target.permissions.syncHistory) {
            "Sync not authorized"
        }
        check(target.userId == checkNotNull(device(localDevice)).userId) { "Cross-account sync denied" }
    }

    // The primary records any non-local peer whose key matches the out-of-band key as VERIFIED,
    // replacing an earlier non-revoked entry. This does not touch `registryRevision`.
    fun approvePeer(actor: DeviceId, peer: Device, externallyVerifiedKey: ByteArray) {
        requirePrimary(actor)
        require(peer.deviceId != localDevice)
        require(MessageDigest.isEqual(publicIdentity(peer), externallyVerifiedKey))
        state.transaction { s ->
            check(s.devices[peer.deviceId.value]?.status != DeviceStatus.REVOKED)
            s.devices[peer.deviceId.value] = peer.copy(status = DeviceStatus.VERIFIED)
        }
    }

    // For devices of another account. A known entry must keep the same Base64 key string;
    // otherwise `require` fails.
    fun verifyPeer(actor: DeviceId, peer: Device, externallyVerifiedKey: ByteArray) {
        require(actor == localDevice)
        val local = requireActive(actor)
        require(peer.userId != local.userId && peer.deviceId != actor)
        require(MessageDigest.isEqual(publicIdentity(peer), externallyVerifiedKey))
        state.transaction { s ->
            val existing = s.devices[peer.deviceId.value]
            require(existing?.status != DeviceStatus.REVOKED && (existing == null || existing.identityKeyPublic == peer.identityKeyPublic))
            s.devices[peer.deviceId.value] = peer.copy(status = DeviceStatus.VERIFIED)
        }
    }

    // Trust on first use: an unknown peer is stored as TRUSTED, and a known peer is left unchanged
    // when its key matches. A changed key raises `IDENTITY_CHANGED`, and an account mismatch
    // raises `IllegalStateException`.
    fun trustPeerOnFirstUse(actor: DeviceId, peer: Device, discoveredKey: ByteArray) {
        require(actor == localDevice)
        val local = requireActive(actor)
        require(peer.userId != local.userId && peer.deviceId != actor && MessageDigest.isEqual(publicIdentity(peer), discoveredKey))
        state.transaction { s ->
            val existing = s.devices[peer.deviceId.value]
            if (existing != null) {
                check(existing.status != DeviceStatus.REVOKED && existing.userId == peer.userId)
                if (existing.identityKeyPublic != peer.identityKeyPublic) throw ApplicationServiceException(ApplicationFailure.IDENTITY_CHANGED)
            } else s.devices[peer.deviceId.value] = peer.copy(status = DeviceStatus.TRUSTED)
        }
    }

    // Runs once a peer has shown it can message. VERIFIED is promoted to ACTIVE, ACTIVE is
    // rewritten as is, and TRUSTED stays TRUSTED.
    internal fun provedPeerMessage(id: DeviceId) = state.transaction { s ->
        val device = checkNotNull(s.devices[id.value])
        check(device.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE, DeviceStatus.TRUSTED))
        if (device.status != DeviceStatus.TRUSTED) s.devices[id.value] = device.copy(status = DeviceStatus.ACTIVE)
    }

    fun beginLink(actor: DeviceId, candidate: DeviceId, publicKey: ByteArray): SignedLinkChallenge {
        requirePrimary(actor)
        // 33 bytes is the serialized identity key size that `validateChallenge` also requires.
        require(candidate != actor && publicKey.size == 33)
        // `now()` is read twice, so `expiresAt` is `createdAt` plus 300000 ms plus any clock
        // advance between the calls. For example, 1000 and 1000 give `expiresAt` 301000.
        val challenge = LinkChallenge(
            id = UUID.randomUUID().toString(), primary = actor, candidate = candidate, primaryKey = crypto.identityPublicKey(),
            candidateKey = publicKey.copyOf(), nonce = ByteArray(32).also(SecureRandom()::nextBytes), createdAt = now(),
            expiresAt = Math.addExact(now(), 5 * 60 * 1_000)
        )
        // The signature covers the `serviceJson` encoding of the challenge. `signLink` and
        // `approveLink` re-encode it the same way before verifying, so verification depends on
        // that encoding staying identical.
        val signed = SignedLinkChallenge(challenge, crypto.signLifecycleStatement(serviceJson.encodeToString(challenge).encodeToByteArray()))
        state.transaction { s ->
            s.challenges.entries.removeAll { it.value.challenge.expiresAt < now() }
            check(s.challenges.size < 16)
            val pending = s.devices[candidate.value]
            // A candidate already marked REVOKED cannot be offered a link.
            check(pending?.status != DeviceStatus.REVOKED)
            s.challenges[challenge.id] = signed
        }
        return signed
    }

    // Runs on the candidate. It checks the challenge names this device and key, then verifies the
    // primary's signature with the out-of-band key. It returns its own signature over the same
    // bytes for `approveLink`. `IdentityKey` throws `InvalidKeyException` for a malformed key.
    @Throws(InvalidKeyException::class)
    fun signLink(challenge: SignedLinkChallenge, externallyVerifiedPrimaryKey: ByteArray): ByteArray {
        val c = challenge.challenge
        validateChallenge(c)
        require(c.candidate == localDevice && MessageDigest.isEqual(c.candidateKey, crypto.identityPublicKey()))
        require(MessageDigest.isEqual(c.primaryKey, externallyVerifiedPrimaryKey))
        check(IdentityKey(externallyVerifiedPrimaryKey).publicKey.verifySignature(serviceJson.encodeToString(c).encodeToByteArray(), challenge.signature))
        return crypto.signLifecycleStatement(serviceJson.encodeToString(c).encodeToByteArray())
    }

    fun approveLink(actor: DeviceId, candidate: Device, id: String, candidateSignature: ByteArray, externallyVerifiedCandidateKey: ByteArray) {
        requirePrimary(actor)
        state.transaction { s ->
            val signed = checkNotNull(s.challenges[id]) { "Unknown or consumed challenge" }
            val c = signed.challenge
            validateChallenge(c)
            require(candidate.deviceId == c.candidate && candidate.userId == s.devices.getValue(actor.value).userId && !candidate.permissions.manageDevices && !candidate.permissions.changeRecovery && !candidate.permissions.viewAudit)
            require(MessageDigest.isEqual(c.candidateKey, externallyVerifiedCandidateKey) && MessageDigest.isEqual(publicIdentity(candidate), c.candidateKey))
            // The candidate's signature is checked against the key committed in the challenge, not
            // the key supplied with `candidate`.
            check(IdentityKey(c.candidateKey).publicKey.verifySignature(serviceJson.encodeToString(c).encodeToByteArray(), candidateSignature))
            // Any existing entry blocks linking, whatever its status.
            check(s.devices[candidate.deviceId.value] == null) { "Device already registered" }
            s.devices[candidate.deviceId.value] = candidate.copy(status = DeviceStatus.VERIFIED)
            s.challenges.remove(id)
            s.registryRevision++
        }
    }

    // Exports only the actor's account, sorted by device id so equal states give the same device
    // order. It fails with `IllegalStateException` if no primary is stored.
    fun exportRegistry(actor: DeviceId): SignedDeviceRegistry {
        requirePrimary(actor)
        val bytes = state.transaction { s ->
            RegistrySnapshot(
                primary = checkNotNull(s.primary), revision = s.registryRevision,
                devices = s.devices.values.filter { it.userId == s.devices.getValue(actor.value).userId }.sortedBy { it.deviceId.value }
            ).let { serviceJson.encodeToString<RegistrySnapshot>(it).encodeToByteArray() }
        }
        return SignedDeviceRegistry(bytes, crypto.signLifecycleStatement(bytes))
    }

    // Imports another account's registry from that account's primary. The primary must already be
    // known here, belong to a different account, hold `manageDevices` and pass `canReceive`.
    fun importPeerRegistry(actor: DeviceId, primaryId: DeviceId, signed: SignedDeviceRegistry) {
        requirePrimary(actor)
        val local = checkNotNull(device(primaryId))
        require(
            local.userId != device(localDevice)?.userId &&
            local.permissions.manageDevices &&
            canReceive(primaryId)
        )
        // The 32 KiB cap is checked before signature verification and parsing.
        require(
            signed.bytes.size <= 32 * 1024 &&
            IdentityKey(publicIdentity(local)).publicKey.verifySignature(signed.bytes, signed.signature)
        )
        // Any parse failure surfaces as `IllegalArgumentException`.
        val snapshot = try { serviceJson.decodeFromString<RegistrySnapshot>(signed.bytes.decodeToString()) } catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
        require(
            snapshot.purpose == "saatva-device-registry-v1" &&
            snapshot.primary == primaryId.value &&
            snapshot.devices.size in 1..64
        )
        // Duplicates are rejected before `single` runs, so `single` can only fail by the primary
        // being absent, which throws `NoSuchElementException`.
        require(
            snapshot.devices.all { it.userId == local.userId } &&
            snapshot.devices.map { it.deviceId }.distinct().size == snapshot.devices.size &&
            snapshot.devices.single { it.deviceId == primaryId }.identityKeyPublic == local.identityKeyPublic
        )
        // Revisions may not go back. With a stored revision of 5, revision 4 is rejected, 5 is
        // accepted only with identical bytes, and 6 is accepted. The first import compares against
        // -1, so revision 0 passes.
        state.transaction { s ->
            val currentRevision = s.peerRegistryRevisions[primaryId.value] ?: -1L
            require(snapshot.revision >= currentRevision)
            val digest = MessageDigest.getInstance("SHA-256").digest(signed.bytes)
            // A replayed revision must carry exactly the same registry bytes
            s.peerRegistryRevisions[primaryId.value]?.let { revision ->
                if (snapshot.revision == revision)
                    require(s.peerRegistryDigests[primaryId.value]?.contentEquals(digest) == true)
            }
            val ids = snapshot.devices.map { it.deviceId }
            // Devices of that account missing from the snapshot are marked REVOKED here.
            s.devices.values.filter { it.userId == local.userId && it.deviceId !in ids }
                .forEach { s.devices[it.deviceId.value] = it.copy(status = DeviceStatus.REVOKED) }
            snapshot.devices.forEach { imported ->
                val current = s.devices[imported.deviceId.value]
                // An imported entry may not change a stored key or bring back a REVOKED device.
                require(current == null || current.identityKeyPublic == imported.identityKeyPublic)
                require(current?.status != DeviceStatus.REVOKED || imported.status == DeviceStatus.REVOKED)
                // Imported ACTIVE or TRUSTED statuses are not adopted. The result is REVOKED if
                // the snapshot says so, ACTIVE if already ACTIVE locally, and otherwise VERIFIED.
                s.devices[imported.deviceId.value] = imported.copy(
                    status = if (imported.status == DeviceStatus.REVOKED) DeviceStatus.REVOKED
                    else if (current?.status == DeviceStatus.ACTIVE) DeviceStatus.ACTIVE else DeviceStatus.VERIFIED
                )
            }
            s.peerRegistryRevisions[primaryId.value] = snapshot.revision
            s.peerRegistryDigests[primaryId.value] = digest
        }
        // Runs after the transaction and deletes sessions for every REVOKED device of that
        // account, including ones revoked by earlier calls.
        devices().filter {
            it.userId == local.userId && it.status == DeviceStatus.REVOKED
        }.forEach { crypto.deleteSession(it.deviceId) }
    }

    // Imports the own account's registry signed by its primary, whose key comes from out of band.
    // Both the primary and the local device must appear exactly once, or `single` throws.
    fun importRegistry(signed: SignedDeviceRegistry, externallyVerifiedPrimaryKey: ByteArray) {
        require(signed.bytes.size <= 32 * 1024)
        check(IdentityKey(externallyVerifiedPrimaryKey).publicKey.verifySignature(signed.bytes, signed.signature))
        val snapshot = try { serviceJson.decodeFromString<RegistrySnapshot>(signed.bytes.decodeToString()) } catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
        require(snapshot.purpose == "saatva-device-registry-v1" && snapshot.devices.size in 1..64)
        val primary = snapshot.devices.single { it.deviceId.value == snapshot.primary }
        require(MessageDigest.isEqual(publicIdentity(primary), externallyVerifiedPrimaryKey))
        val local = snapshot.devices.single { it.deviceId == localDevice }
        require(MessageDigest.isEqual(publicIdentity(local), crypto.identityPublicKey()) && local.userId == primary.userId)
        require(snapshot.devices.all { it.userId == primary.userId } && snapshot.devices.map { it.deviceId }.distinct().size == snapshot.devices.size)
        state.transaction { s ->
            check(snapshot.revision > s.importedRevision)
            check(s.primary == null || s.primary == snapshot.primary)
            // A revoked device must never come back through an imported registry
            s.devices.values.filter { it.status == DeviceStatus.REVOKED }.forEach { old ->
                val next = snapshot.devices.singleOrNull { it.deviceId == old.deviceId }
                check(next == null || next.status == DeviceStatus.REVOKED)
            }
            s.primary = snapshot.primary
            s.importedRevision = snapshot.revision
            // Every non-revoked entry of this account is replaced by the snapshot as given, statuses
            // included. Revoked entries and other accounts' entries are kept.
            s.devices.entries.removeAll { it.value.userId == primary.userId && it.value.status != DeviceStatus.REVOKED }
            snapshot.devices.forEach { s.devices[it.deviceId.value] = it }
        }
        // The wipe runs after the transaction, only when the snapshot marks this device REVOKED.
        if (local.status == DeviceStatus.REVOKED) wipeLocalSecrets()
    }

    // Self-revocation needs only an ACTIVE local device, while revoking another device needs
    // primary rights. Pending link challenges for the target are dropped. Then either the target's
    // session is deleted or the local secrets are wiped.
    fun revoke(actor: DeviceId, target: DeviceId) {
        require(actor == localDevice)
        if (actor == target) requireActive(actor) else requirePrimary(actor)
        state.transaction { s ->
            val old = checkNotNull(s.devices[target.value])
            require(old.userId == s.devices.getValue(actor.value).userId) { "Cannot revoke another account's device" }
            s.devices[target.value] = old.copy(status = DeviceStatus.REVOKED)
            s.challenges.entries.removeAll { it.value.challenge.candidate == target }
            s.registryRevision++
        }
        if (target != localDevice) crypto.deleteSession(target) else wipeLocalSecrets()
    }

    // The wipe in `revoke` and `importRegistry` runs after their transaction. This lets it run
    // again whenever the stored local status is REVOKED.
    fun resumeLocalWipe() { if (device(localDevice)?.status == DeviceStatus.REVOKED) wipeLocalSecrets() }

    // Stores the sync root for the target and promotes it to ACTIVE. Like `registerPrimary`, it
    // returns the revision before the increment.
    internal fun acknowledgeSync(target: DeviceId, root: String): Long = state.transaction { s ->
        val old = checkNotNull(s.devices[target.value])
        check(old.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE))
        s.syncAcknowledgements[target.value] = root
        s.devices[target.value] = old.copy(status = DeviceStatus.ACTIVE)
        s.registryRevision++
    }

    // The origin must be an ACTIVE device recorded as primary, and the account test and the write
    // use separate transactions. For another account, the device is added once as TRUSTED with
    // default `DevicePermissions`, and the call returns true only if it was added. For the own
    // account, it always returns true.
    internal fun applyDeviceDelta(origin: DeviceId, device: Device): Boolean {
        requireActive(origin)
        val own = state.transaction { s ->
            check(s.primary == origin.value) { "Device delta requires primary origin" }
            device.userId == s.devices.getValue(origin.value).userId
        }
        // Devices of another account are only added once, as trusted and without permissions
        if (!own) return state.transaction { s ->
            val current = s.devices[device.deviceId.value]
            require(
                device.deviceId != localDevice &&
                    device.status in setOf(DeviceStatus.TRUSTED, DeviceStatus.VERIFIED, DeviceStatus.ACTIVE) &&
                    publicIdentity(device).size == 33
            )
            (current == null).also {
                if (it) s.devices[device.deviceId.value] = device.copy(
                    status = DeviceStatus.TRUSTED,
                    permissions = DevicePermissions()
                )
            }
        }
        state.transaction { s ->
            val current = s.devices[device.deviceId.value]
            require(device.userId == s.devices.getValue(origin.value).userId)
            // A known device keeps its key, and a REVOKED entry can only be written again as
            // REVOKED.
            if (current != null) {
                require(device.identityKeyPublic == current.identityKeyPublic) {
                    "Identity replacement requires explicit linking"
                }
                check(current.status != DeviceStatus.REVOKED || device.status == DeviceStatus.REVOKED)
            }
            // The local device keeps its stored status unless the delta revokes it. For example,
            // stored ACTIVE with a delta saying VERIFIED stores the delta's fields with status
            // ACTIVE.
            s.devices[device.deviceId.value] = if (
                device.deviceId == localDevice && current != null &&
                device.status != DeviceStatus.REVOKED
            ) device.copy(status = current.status) else device
        }
        // Only a delta that revokes the local device triggers the wipe, and it runs after the
        // transaction.
        if (device.deviceId == localDevice && device.status == DeviceStatus.REVOKED) {
            wipeLocalSecrets()
        }
        return true
    }

    // Checks the purpose string, 32-byte nonce, 33-byte keys and a window of at most 300000 ms.
    // With `createdAt` 1000 and `expiresAt` 301000, a clock of 301001 fails.
    private fun validateChallenge(c: LinkChallenge) {
        require(c.purpose == "saatva-device-link-v1" && c.nonce.size == 32 && c.primaryKey.size == 33 && c.candidateKey.size == 33)
        val current = now()
        require(c.createdAt <= current && current <= c.expiresAt && c.expiresAt - c.createdAt <= 5 * 60 * 1_000)
    }

    companion object {
        /**
         * Caps the Base64 text at 128 characters before decoding; invalid Base64 throws
         * `IllegalArgumentException` from the decoder.
         */
        fun publicIdentity(device: Device): ByteArray {
            require(device.identityKeyPublic.length <= 128)
            return Base64.getDecoder().decode(device.identityKeyPublic)
        }
    }
}
