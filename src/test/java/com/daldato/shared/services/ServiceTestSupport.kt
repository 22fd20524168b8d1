/*
 * TestInstall builds one device's database, stores and services, and testRelay connects devices in
 * process. befriend and link drive the contact and device-linking flows between installs. Services
 * open through the authenticated bootstrap. Its identity backend only returns the session built
 * from the install's clock, so changing clock moves both the session's times and the service time.
 * link ends by reopening the second install so that its services are rebuilt after the link.
 */
package com.daldato.shared.services

import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.ProtectedFileStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.AccountContactVerification
import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.messaging.EncryptedRelay
import com.squareup.sqldelight.android.AndroidSqliteDriver
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant


/**
 * Each call gets a new temp directory. protect and unprotect return the bytes unchanged and commit
 * writes them straight to the file, so stored data stays as written.
 */
fun testStorage(): TransactionalSecureStorage = object : ProtectedFileStorage(Files.createTempDirectory("store").toFile()) {
    override fun protect(key: String, value: ByteArray) = value
    override fun unprotect(key: String, value: ByteArray) = value
    override fun commit(file: File, ciphertext: ByteArray) = file.writeBytes(ciphertext)
}

/**
 * One installation: its database and stores, and the services ApplicationServices opens over them
 * for [user]. [clock] drives every service clock.
 */
class TestInstall(
    val user: UserId = UserId(UUID.randomUUID().toString()),
    private val manageDevices: Boolean = true,
    var clock: Long = System.currentTimeMillis(),
) {
    val device = DeviceId(UUID.randomUUID().toString())
    /**
     * A null name gives an in-memory SQLite database, so each install starts empty.
     */
    val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, ApplicationProvider.getApplicationContext(), null))
    val native = testStorage()
    val keys = testStorage()
    val serviceStorage = testStorage()
    /**
     * This is a getter, so each read rebuilds the session from the current clock: valid from one
     * second before to one hour after it, and registered two seconds before it.
     */
    val session get() = VerifiedAccountSession(
        user, device, LibSignalMessagingProvider(device, native).identityPublicKey(),
        Instant.fromEpochMilliseconds(clock - 1_000), Instant.fromEpochMilliseconds(clock + 3_600_000),
        AccountContactVerification(email = ContactVerificationStatus.VERIFIED),
        registeredAt = Instant.fromEpochMilliseconds(clock - 2_000), manageDevices = manageDevices,
    )

    /** The identity backend's verified session for this installation. */
    val identity = object : IdentityOnboardingBackend {
        // These throw IllegalStateException when called instead of returning a failed Result.
        override suspend fun issueOtp(request: OtpRequest): Result<OtpChallenge> = error("unused")
        override suspend fun verifyOtp(challenge: OtpChallenge, code: OtpCode): Result<VerifiedAccountSession> = error("unused")
        override suspend fun currentVerifiedSession() = Result.success(session)
    }

    /** Opened the way a signed-in device opens them: through the authenticated bootstrap. */
    var services: ApplicationServices = reopen()
        private set

    /** Opens the services again, as the runtime does for each session. */
    fun reopen(): ApplicationServices = runBlocking {
        // The clock lambda reads the field on every call, so a test that changes clock shifts
        // service time; each reopen also gets a fresh scope.
        AuthenticatedAccountBootstrap.open(database, CoroutineScope(Job()), identity, native, keys, serviceStorage, Platform.ANDROID, "phone") { clock }.getOrThrow()
    }.also { services = it }

    val endpoint get() = DeviceEndpoint(device, services.crypto.identityPublicKey())
}

/** An in-process relay where each device connects under its own id. */
fun testRelay() = EncryptedRelay({ DeviceId(it) })

/** Makes [a] and [b] each other's contacts, as adding a contact does, and returns their conversation. */
suspend fun befriend(a: TestInstall, b: TestInstall): ConversationId {
    // Each side adds the other, b first, and only a's conversation is returned.
    ProductionPeerDirectory.add(b.services, b.device, a.user, listOf(a.endpoint), "A", b.clock)
    return ProductionPeerDirectory.add(a.services, a.device, b.user, listOf(b.endpoint), "B", a.clock)
}

/** Links [second] to [primary]'s account over the link channel, then reopens it as the runtime does. */
suspend fun link(primary: TestInstall, second: TestInstall, relay: EncryptedRelay) {
    val devices = listOf(primary, second).map {
        // The last argument is true only for primary, compared by reference.
        AuthorizedAccountDevice(it.user, it.device, it.services.crypto.identityPublicKey(), DeviceStatus.ACTIVE, it === primary)
    }
    val (atPrimary, atSecond) = listOf(primary, second).map { install ->
        val transport = relay.connect(install.device.value)
        install.services.messaging(transport).publishPreKey().getOrThrow()
        // Each side publishes its pre-key and gets an exchange over its own transport, and both
        // exchanges share one device list.
        DeviceLinkExchange(install.services.linking(transport), install.services.trust, install.services.crypto, transport, { devices })
    }
    atPrimary.invite(second.device).getOrThrow()
    atSecond.receive().getOrThrow()
    atSecond.accept().getOrThrow()
    atPrimary.receive().getOrThrow()
    // The code that second approved is what primary confirms; checkNotNull throws if second has
    // none.
    atPrimary.confirm(second.device, checkNotNull(atSecond.approvedCode())).getOrThrow()
    // check throws unless second's last receive reports the link as done.
    check(atSecond.receive().getOrThrow().linked)
    second.reopen()
}
