/*
 * Opens the application services for a session that the identity backend has already verified. It
 * checks the session's invariants, opens ApplicationServices and confirms that the stored identity
 * key matches the session. It then writes the account and device rows in one database transaction
 * and registers the device locally as authorized. All of this runs on Dispatchers.IO. Cancellation
 * is rethrown and every other failure becomes a CommunicationsException result.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.AccountStatus
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.Platform
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant

object AuthenticatedAccountBootstrap {
    suspend fun open(
        database: SaatvaDatabase,
        scope: CoroutineScope,
        identity: IdentityOnboardingBackend,
        nativeStorage: TransactionalSecureStorage,
        keyStorage: SecureStorage,
        serviceStorage: TransactionalSecureStorage,
        platform: Platform,
        deviceName: String,
        now: () -> Long = { System.currentTimeMillis() },
    ): Result<ApplicationServices> = try {
        Result.success(withContext(Dispatchers.IO) {
            // A failed lookup rethrows its own exception, which the catch blocks below map. A
            // missing session becomes AUTHENTICATION_FAILED.
            val session = identity.currentVerifiedSession().getOrThrow()
                ?: throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
            // An expiry equal to now() counts as expired, because the comparison is strictly
            // greater.
            require(session.contacts.accountVerified && session.expiresAt.toEpochMilliseconds() > now())
            // The round trip demands canonical form. fromString accepts uppercase hex, but
            // toString emits lowercase, so an id like "ABCD…" fails here with INVALID_INPUT.
            require(UUID.fromString(session.userId.value).toString() == session.userId.value)
            require(UUID.fromString(session.deviceId.value).toString() == session.deviceId.value)
            session.verifiedMobileLookup?.let {
                // The lookup must decode to exactly 32 bytes. Malformed Base64 also throws
                // IllegalArgumentException, so both cases end as INVALID_INPUT.
                require(Base64.getDecoder().decode(it).size == 32)
            }
            if (session.contacts.mobile == ContactVerificationStatus.VERIFIED) {
                // A verified mobile needs a lookup value. The converse is not checked, so a lookup
                // may exist without a verified mobile.
                require(session.verifiedMobileLookup != null)
            }
            // Accounts without a verified mobile get a per-user placeholder lookup value
            val phoneHash = session.verifiedMobileLookup ?: "no-verified-mobile:${session.userId.value}"
            // A missing registeredAt throws IllegalStateException, which maps to STORAGE_FAILURE
            // rather than INVALID_INPUT. The time must also lie between 1 ms and now() inclusive.
            val createdAt = checkNotNull(session.registeredAt)
                .toEpochMilliseconds()
                .also { require(it in 1..now()) }
            // The length counts UTF-16 units, so the name must be 1 to 80 of them, and no control
            // character is allowed.
            require(deviceName.length in 1..80 && deviceName.none(Char::isISOControl))
            val services = ApplicationServices.open(
                database = database,
                scope = scope,
                device = session.deviceId,
                account = session.userId,
                nativeStorage = nativeStorage,
                keyStorage = keyStorage,
                serviceStorage = serviceStorage,
                now = now,
            ).getOrThrow()
            // A failure here is an IllegalArgumentException, so the caller sees INVALID_INPUT and
            // the message text is dropped.
            require(services.crypto.identityPublicKey().contentEquals(session.identityPublicKey)) {
                "Installation storage mismatch"
            }
            val queries = database.saatvaDatabaseQueries
            val current = queries.selectDeviceById(session.deviceId.value).executeAsOneOrNull()
            val identityKey = Base64.getEncoder().encodeToString(session.identityPublicKey)
            // An existing row must belong to the same user, carry the same Base64 identity key and
            // not be REVOKED.
            current?.let {
                require(
                    it.user_id == session.userId.value &&
                        it.identity_key_public == identityKey &&
                        it.status != DeviceStatus.REVOKED.ordinal.toLong(),
                )
            }
            // Registration material is generated only for a device with no stored row. An existing
            // row reuses its stored bundle and signed pre-key, and the pair's first and second
            // values supply the bundle and the signed pre-key.
            val preKeyMaterial = if (current == null) services.crypto.registrationMaterial() else null
            val preKeyBundle = current?.pre_key_bundle
                ?: Base64.getEncoder().encodeToString(checkNotNull(preKeyMaterial).first)
            val signedPreKey = current?.signed_pre_key_public
                ?: Base64.getEncoder().encodeToString(checkNotNull(preKeyMaterial).second)
            // An existing device keeps its original link time. A new device takes the account's
            // registration time.
            val linkedAt = current?.linked_at ?: createdAt
            // syncHistory is granted when the session can manage devices or when the trust store
            // already records syncHistory for this device.
            val device = Device(
                deviceId = session.deviceId,
                userId = session.userId,
                platform = platform,
                deviceName = deviceName,
                identityKeyPublic = identityKey,
                signedPreKeyPublic = signedPreKey,
                preKeyBundle = preKeyBundle,
                linkedAt = Instant.fromEpochMilliseconds(linkedAt),
                lastActiveAt = Instant.fromEpochMilliseconds(now()),
                status = DeviceStatus.ACTIVE,
                permissions = DevicePermissions(
                    syncHistory = session.manageDevices || services.trust.device(session.deviceId)?.permissions?.syncHistory == true,
                    manageDevices = session.manageDevices,
                ),
            )
            // Any exception inside the block rolls back the account and device writes together.
            database.transaction {
                // Settings are stored as enum ordinals, so reordering LanguageCode, AccountStatus,
                // DeviceStatus or Platform changes how stored rows read back.
                queries.provisionVerifiedAccount(
                    session.userId.value, phoneHash, now(), now(), LanguageCode.ENG.ordinal.toLong(),
                )
                val currentAccount = checkNotNull(queries.selectAccountSettings(session.userId.value).executeAsOneOrNull())
                // A non-ACTIVE account aborts the transaction and returns INVALID_INPUT.
                require(currentAccount.status == AccountStatus.ACTIVE.ordinal.toLong())
                // Only a real lookup that differs from the stored one triggers an update, so the
                // per-user placeholder never overwrites a stored value.
                if (session.verifiedMobileLookup != null &&
                    currentAccount.phone_number_hash != session.verifiedMobileLookup
                ) {
                    queries.updateVerifiedMobileLookup(
                        phoneHash = requireNotNull(session.verifiedMobileLookup),
                        updatedAt = now(),
                        id = session.userId.value,
                    )
                }
                queries.provisionVerifiedDevice(
                    id = session.deviceId.value,
                    userId = session.userId.value,
                    platform = platform.ordinal.toLong(),
                    name = deviceName,
                    identityKeyPublic = identityKey,
                    signedPreKeyPublic = signedPreKey,
                    preKeyBundle = preKeyBundle,
                    linkedAt = createdAt,
                    lastSeenAt = now(),
                    status = DeviceStatus.ACTIVE.ordinal.toLong(),
                    syncedHistoryPermission = if (device.permissions.syncHistory) 1L else 0L,
                    authorizeDevicesPermission = if (session.manageDevices) 1L else 0L,
                )
                // This applies the current name, status, last-seen time and both permission flags,
                // keyed by both device and account id.
                queries.updateAuthenticatedDevicePermissions(
                    name = deviceName,
                    lastSeenAt = now(),
                    status = DeviceStatus.ACTIVE.ordinal.toLong(),
                    syncedHistoryPermission = if (device.permissions.syncHistory) 1L else 0L,
                    authorizeDevicesPermission = if (session.manageDevices) 1L else 0L,
                    deviceId = session.deviceId.value,
                    accountId = session.userId.value,
                )
            }
            // This runs after the transaction has committed, so a failure here leaves the database
            // rows in place.
            services.trust.registerAuthorizedLocal(device, session)
            services
        })
    } catch (e: CancellationException) {
        // Rethrown so that structured cancellation propagates instead of becoming a failed Result.
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        // This covers failed require checks, malformed UUIDs and bad Base64.
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        // This covers checkNotNull failures, which are IllegalStateException, and any database or
        // storage exception.
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
}
