/*
 * Exercises HttpIdentityBackend against one ReleaseBackendStandIn started for the whole class,
 * over HTTPS on the endpoint that AndroidReleaseEndpoint supplies. The calls covered are OIDC
 * sign-in, one-time codes, mobile confirmation, contact discovery, relayed encrypted messages,
 * blobs and backups, signed group commits, communities, call ICE servers and the model quota. Each
 * Account pairs a fresh device with a LibSignalMessagingProvider and a backend client. signedIn
 * and onboarded build on Account. Every test makes new accounts with random emails and numbers, so
 * tests do not collide in the shared backend state.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.ProtectedFileStorage
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.CommunityRank
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.GroupSystemEvent
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelPersona
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.config.AndroidReleaseEndpoint
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

/** Each job of HttpIdentityBackend against the release backend stand-in, over TLS on the app's own origin. */
class HttpIdentityBackendTest {
    /**
     * One account's client side; the email is a fresh random UUID per instance, so each instance
     * signs in as its own identity.
     */
    private class Account {
        val email = "${UUID.randomUUID()}@example.com"
        val device = DeviceId.generate()
        /**
         * The signal provider and the backend each get their own temporary store from storage(),
         * so they share no files.
         */
        val signal = LibSignalMessagingProvider(device, storage())
        val backend = HttpIdentityBackend(HttpClient(OkHttp) { install(WebSockets) }, checkNotNull(AndroidReleaseEndpoint.current()).https, signal, storage())
        /**
         * Readable only after sign-in; checkNotNull throws while the backend has no cached user
         * id.
         */
        val user: UserId get() = checkNotNull(backend.cachedUserId())
    }

    /**
     * Signs in by OIDC: the backend hands out a nonce, and the backend instance's google issuer
     * turns it into an ID token with a fresh random id and the account's email, so the token is
     * bound to that nonce.
     */
    private fun signedIn() = Account().also { account ->
        runBlocking { account.backend.signInWithOidc { nonce -> standIn.google.idToken(nonce, UUID.randomUUID().toString(), account.email) }.getOrThrow() }
    }

    /**
     * The fixed prefix plus eight random digits from 10_000_000 up to but not including
     * 99_999_999; for example 12345678 gives "+447912345678".
     */
    private fun mobile() = "+4479" + Random.nextInt(10_000_000, 99_999_999)

    /** Confirms a mobile number and the current terms; the relay carries the account's messages from then on. */
    private fun Account.onboard() = runBlocking {
        // AlphaLegalRequirement supplies the terms and privacy versions, revisions and locales,
        // which are sent with a fresh number and the string "1.0".
        with(AlphaLegalRequirement()) {
            backend.confirmAndCompleteOnboarding(mobile(), termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale, "1.0").getOrThrow()
        }
    }

    private fun onboarded() = signedIn().also { it.onboard() }

    /**
     * Reads the failure reason of a failed result; the cast throws if the result succeeded or
     * failed with a different exception type.
     */
    private fun reason(result: Result<*>) = (result.exceptionOrNull() as CommunicationsException).reason

    @Test
    fun anOtpIsVerifiedOnlyWithTheCodeItWasSent() = runBlocking {
        val account = signedIn()
        val mobile = mobile()
        // The challenge is issued for this device's identity public key.
        val challenge = account.backend.issueOtp(OtpRequest(OtpChannel.MOBILE, mobile, account.backend.getIdentityPublicKey())).getOrThrow()
        // The backend instance exposes the code it sent to that number.
        val code = checkNotNull(standIn.otp.code(mobile))
        // Adds one to every digit and wraps '9' to '0', so each position differs; for example
        // "129" becomes "230".
        val wrong = code.map { if (it == '9') '0' else it + 1 }.joinToString("")
        assertEquals(CommunicationsFailure.OTP_INVALID, reason(account.backend.verifyOtp(challenge, OtpCode(wrong.toCharArray()))))
        // The same challenge still accepts the right code after the wrong attempt, and the mobile
        // contact then reads VERIFIED.
        assertEquals(ContactVerificationStatus.VERIFIED, account.backend.verifyOtp(challenge, OtpCode(code.toCharArray())).getOrThrow().contacts.mobile)
    }

    @Test
    fun aSignedInSessionIsHeldOnceOnboardingIsComplete() = runBlocking {
        val account = signedIn()
        // A verified session already names the user before onboarding; authorizedSession is only
        // asked for after onboard.
        assertEquals(account.user, account.backend.currentVerifiedSession().getOrThrow()?.userId)
        account.onboard()
        assertEquals(account.user, account.backend.authorizedSession().getOrThrow().userId)
    }

    @Test
    fun aMobileNumberIsConfirmedForOneAccountOnly() = runBlocking {
        val mobile = mobile()
        assertEquals(ContactVerificationStatus.USER_CONFIRMED, signedIn().backend.confirmMobile(mobile).getOrThrow().contacts.mobile)
        // The second confirm comes from a different, freshly signed-in account.
        assertEquals(CommunicationsFailure.MOBILE_IN_USE, reason(signedIn().backend.confirmMobile(mobile)))
    }

    @Test
    fun aContactIsDiscoveredOnlyOnceDiscoverable() = runBlocking {
        val contact = signedIn()
        val seeker = signedIn()
        // Until the contact turns discovery on, the lookup by email returns null rather than a
        // failure.
        assertNull(seeker.backend.discover(OtpChannel.EMAIL, contact.email).getOrThrow())
        contact.backend.setDiscoverable(true).getOrThrow()
        assertEquals(contact.user, seeker.backend.discover(OtpChannel.EMAIL, contact.email).getOrThrow())
    }

    @Test
    fun anEncryptedMessageIsRelayedBetweenAccounts() = runBlocking {
        val alice = onboarded()
        val bob = onboarded()
        // Bob publishes first, so alice's claimPreKey has a pre-key to return.
        bob.backend.messaging { it.publish(bob.signal.publishPreKey()) }.getOrThrow()
        alice.backend.messaging { relay ->
            alice.signal.establishSession(bob.device, relay.claimPreKey(bob.device))
            val ciphertext = alice.signal.encrypt(bob.device, "hello".encodeToByteArray())
            relay.submit(EncryptedEnvelope(UUID.randomUUID().toString(), alice.device, bob.device, ciphertext).encode())
        }.getOrThrow()
        var received = ""
        bob.backend.messaging { relay ->
            received = bob.signal.decrypt(alice.device, EncryptedEnvelope.decode(relay.receive().single()).ciphertext).decodeToString()
        }.getOrThrow()
        assertEquals("hello", received)
    }

    @Test
    fun aBlobAndABackupComeBackAsUploaded() = runBlocking {
        val sender = signedIn()
        val recipient = signedIn()
        val blob = ContentProtection.random(64)
        val id = UUID.randomUUID().toString()
        // The blob is addressed to the recipient's user id, and the recipient fetches it by the
        // same blob id.
        sender.backend.uploadDirectBlob(id, recipient.user, blob).getOrThrow()
        assertArrayEquals(blob, recipient.backend.downloadDirectBlob(id).getOrThrow())
        // An account that has uploaded nothing gets a null backup, not an error.
        assertNull(sender.backend.downloadBackup().getOrThrow())
        val backup = ContentProtection.random(256)
        sender.backend.uploadBackup(backup).getOrThrow()
        assertArrayEquals(backup, sender.backend.downloadBackup().getOrThrow())
    }

    @Test
    fun aGroupCommitIsKeptInTheGroupsHistory() = runBlocking {
        val owner = signedIn()
        val id = UUID.randomUUID().toString()
        // Builds an event by the owner at the given revision, with a random id and the current
        // time.
        fun event(revision: Long, kind: GroupEventKind, subjects: List<UserId>, title: String? = null) =
            GroupSystemEvent(UUID.randomUUID().toString(), revision, owner.user, kind, subjects, System.currentTimeMillis(), title)
        // Revision 1 has the owner's device as sole admin; renamed copies it at revision 2 with a
        // new epoch and title and appends the rename event to the earlier one.
        val created = GroupSnapshot(
            id, "Team", owner.device, mapOf(owner.device to ParticipantRole.ADMIN), mapOf(owner.device to owner.signal.identityPublicKey()),
            1, "epoch-1", owner.device, accounts = mapOf(owner.device to owner.user), events = listOf(event(1, GroupEventKind.CREATED, listOf(owner.user))),
        )
        val renamed = created.copy(title = "Team 2", revision = 2, epoch = "epoch-2", events = created.events + event(2, GroupEventKind.RENAMED, emptyList(), "Team 2"))
        for (snapshot in listOf(created, renamed)) {
            // The snapshot is serialized as built, before any signature is copied in, and these
            // bytes are what signLifecycleStatement signs; the commits go in revision order.
            val unsigned = serviceJson.encodeToString(GroupSnapshot.serializer(), snapshot).encodeToByteArray()
            owner.backend.commitGroup(snapshot.copy(signature = owner.signal.signLifecycleStatement(unsigned))).getOrThrow()
        }
        // Asked with 1, groupHistory is expected to return only the renamed snapshot.
        assertEquals(listOf("Team 2"), owner.backend.groupHistory(id, 1).getOrThrow().map { it.title })
    }

    @Test
    fun aCommunityIsCreatedAndJoinedByInvitation() = runBlocking {
        val owner = signedIn()
        val member = signedIn()
        val community = owner.backend.createCommunity(CreateCommunity("Neighbours")).getOrThrow()
        owner.backend.inviteToCommunity(community.id, member.user).getOrThrow()
        member.backend.acceptCommunity(community.id).getOrThrow()
        // After accepting, the member holds exactly one community, in which it ranks MEMBER.
        assertEquals(CommunityRank.MEMBER, member.backend.communities().getOrThrow().single().rank(member.user))
    }

    @Test
    fun aCallGivesItsMembersTurnServers() = runBlocking {
        val caller = signedIn()
        val callee = signedIn()
        val room = caller.backend.createCall(false, setOf(callee.user)).getOrThrow()
        // Invited but not yet joined, the callee is refused ICE servers with NOT_AUTHORIZED; after
        // joinCall it gets exactly one server entry.
        assertEquals(CommunicationsFailure.NOT_AUTHORIZED, reason(callee.backend.callIceServers(room.id)))
        callee.backend.joinCall(room.id).getOrThrow()
        assertEquals(listOf("turn:api.release-origin.example:3478"), callee.backend.callIceServers(room.id).getOrThrow().single().urls)
    }

    @Test
    fun aVayaMessageUsesOneOfTheFreeModelQuota() = runBlocking {
        val account = signedIn()
        // A new account starts with 10 free user messages, and one invocation leaves 9.
        assertEquals(10, account.backend.modelQuota().getOrThrow().remainingFreeUserMessages)
        val invocation = ModelInvocation(UUID.randomUUID().toString(), ModelFeature.VAYA, true, prompt = "Hello", persona = ModelPersona(), mode = "TALK")
        assertEquals(9, account.backend.invokeModel(invocation).getOrThrow().quota.remainingFreeUserMessages)
    }

    companion object {
        // One stand-in on 127.0.0.1:443 serves every test of this class.
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass
        @JvmStatic
        fun start() {
            standIn = ReleaseBackendStandIn().start()
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            // The check lets stop run safely even if start threw before the field was set.
            if (::standIn.isInitialized) standIn.stop()
        }

        /**
         * Each call gets a new temporary directory; protect and unprotect return the bytes
         * unchanged, and commit writes them straight to the file.
         */
        private fun storage() = object : ProtectedFileStorage(Files.createTempDirectory("device").toFile()) {
            override fun protect(key: String, value: ByteArray) = value
            override fun unprotect(key: String, value: ByteArray) = value
            override fun commit(file: File, ciphertext: ByteArray) = file.writeBytes(ciphertext)
        }
    }
}
