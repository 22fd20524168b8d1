// Stands in for the release backend, https://api.release-origin.example (ui/config): a Ktor server on
// 127.0.0.1:443 with a self-signed certificate (target/stand-in, made by tools/stand-in-keys.sh)
// that routes each HTTP and WebSocket call of HttpIdentityBackend to the project's own authority
// classes. Tests and runs reach it through the settings in pom.xml: stubs/backend/hosts as
// -Djdk.net.hosts.file and the stand-in's trust store as -Djavax.net.ssl.trustStore.
// By hand: mvn -B test-compile exec:java
package com.daldato.stubs.backend

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.ProtectedFileStorage
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.ChangeDiscovery
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.CommunityInvite
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.ConfirmDeviceRevocation
import com.daldato.shared.domain.CreateGroupCall
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.DiscoveryQuery
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelReply
import com.daldato.shared.domain.OidcChallenge
import com.daldato.shared.domain.SenderQuery
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedRelay
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.PreKeyUnavailableException
import com.daldato.shared.messaging.RelayStatus
import com.daldato.shared.messaging.RelayWire
import com.daldato.shared.services.AccountBackupAuthority
import com.daldato.shared.services.BackendControlledOtpProvider
import com.daldato.shared.services.CachedJwksKeySource
import com.daldato.shared.services.CommunityDirectoryAuthority
import com.daldato.shared.services.DirectBlobAuthority
import com.daldato.shared.services.FileAccountBackupStore
import com.daldato.shared.services.FileDirectBlobStore
import com.daldato.shared.services.GoogleIdTokenVerifier
import com.daldato.shared.services.GovernedModelAuthority
import com.daldato.shared.services.GroupCallAdmissionService
import com.daldato.shared.services.GroupSnapshot
import com.daldato.shared.services.IdentityAuthority
import com.daldato.shared.services.IdentityAuthorityStore
import com.daldato.shared.services.OtpDeliveryConfiguration
import com.daldato.shared.services.PrivateGroupAuthority
import com.daldato.shared.services.TurnCredentialService
import com.daldato.shared.services.TurnLease
import com.daldato.shared.services.serviceJson
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.request.receive
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.server.util.getOrFail
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.security.Security
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

class ReleaseBackendStandIn(directory: File = Files.createTempDirectory("release-backend").toFile()) {
    val otp = StandInOtpDelivery()
    val google = StandInGoogleKeys()

    // Stands in for the backend's protected storage: plain files in [directory].
    private val storage = object : ProtectedFileStorage(File(directory, "state")) {
        override fun protect(key: String, value: ByteArray) = value
        override fun unprotect(key: String, value: ByteArray) = value
        override fun commit(file: File, ciphertext: ByteArray) = file.writeBytes(ciphertext)
    }
    private val store = IdentityAuthorityStore(storage)
    private val identity = IdentityAuthority(
        store,
        BackendControlledOtpProvider(store, OtpDeliveryConfiguration("DaldaTo", "codes@release-origin.example"), otp, otp),
        oidc = GoogleIdTokenVerifier(StandInGoogleKeys.configuration, CachedJwksKeySource({ google.document() })),
    )
    private val groups = PrivateGroupAuthority(store, identity)
    private val calls = GroupCallAdmissionService(store, identity)
    private val relay = EncryptedRelay(
        // Messages flow only once onboarding is complete; the session itself is there before, so
        // the app's runtime opens and onboarding runs through it.
        authenticate = { token -> identity.requireAlphaOnboarded(token).getOrNull()?.let { identity.authenticate(token).getOrNull()?.deviceId } },
        recipientAllowed = identity::recipientAllowed,
        // A call or group scope limits a route to its members; sync and link stay within one account.
        routeAllowed = { sender, recipient, channel, scope ->
            when {
                scope == null -> channel !in setOf(EnvelopeChannel.SYNC, EnvelopeChannel.LINK) || identity.sameAccount(sender, recipient)
                scope.startsWith("group:") -> groups.endpoints(scope, sender, recipient)
                else -> calls.authorizeEndpoints(scope, sender, recipient).isSuccess
            }
        },
    )
    private val communities = CommunityDirectoryAuthority(storage, identity, groups)
    private val backups = AccountBackupAuthority(identity, FileAccountBackupStore(File(directory, "backups")))
    private val blobs = DirectBlobAuthority(identity, FileDirectBlobStore(File(directory, "blobs")))
    // Group blobs are kept under the group's id, readable by its members.
    private val groupBlobs = FileDirectBlobStore(File(directory, "group-blobs"))
    private val models = GovernedModelAuthority(store, identity, StandInModelProvider())
    private val turnSecret = ContentProtection.random(32)
    private val turn = TurnCredentialService(identity, calls, listOf("turn:api.release-origin.example:3478"), { turnSecret.copyOf() })
    private var server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? = null

    fun start(wait: Boolean = false): ReleaseBackendStandIn {
        val keys = KeyStore.getInstance("PKCS12").apply { File(KEYSTORE).inputStream().use { load(it, PASSWORD.toCharArray()) } }
        // Robolectric puts Conscrypt first among the providers, and Netty's server TLS fails
        // through it: the server's context is made with the JDK's own providers.
        val conscrypt = Security.getProvider("Conscrypt")?.also { Security.removeProvider(it.name) }
        try { server = embeddedServer(Netty, configure = {
            sslConnector(keys, "release-backend", { PASSWORD.toCharArray() }, { PASSWORD.toCharArray() }) {
                host = "127.0.0.1"
                port = 443
            }
        }) {
            install(WebSockets)
            routing { routes() }
        }.start(wait) } finally { conscrypt?.let { Security.insertProviderAt(it, 1) } }
        return this
    }

    // The grace period lets Netty close the connections still open, so a client in this JVM (its
    // connection pool is shared) never sends on one of them to the next stand-in and times out.
    fun stop() = server?.stop(100, 1000)

    private fun Routing.routes() {
        post("/v1/identity/otp") { call.reply(BootstrapChallenge.serializer()) { identity.request(call.body(), it.ifEmpty { null }) } }
        post("/v1/identity/otp/verify") { call.reply(DeviceCredential.serializer()) { identity.verify(call.body()) } }
        post("/v1/identity/oidc/challenge") { call.reply(OidcChallenge.serializer()) { identity.oidcChallenge(call.body()) } }
        post("/v1/identity/oidc/verify") { call.reply(DeviceCredential.serializer()) { identity.verifyOidc(call.body()) } }
        get("/v1/identity/session") { call.reply(DeviceSession.serializer()) { identity.authenticate(it) } }
        post("/v1/identity/mobile/confirm") { call.reply(DeviceSession.serializer()) { identity.confirmMobile(it, call.body()) } }
        post("/v1/identity/onboarding/confirm") { call.reply(DeviceSession.serializer()) { identity.confirmAndCompleteOnboarding(it, call.body()) } }
        post("/v1/identity/onboarding/reconsent") { call.reply(DeviceSession.serializer()) { identity.renewOnboardingConsent(it, call.body()) } }
        post("/v1/identity/devices/{device}/revoke") {
            call.reply(Unit.serializer()) { identity.revoke(it, DeviceId(call.parameters.getOrFail("device")), call.body<ConfirmDeviceRevocation>().confirmed) }
        }
        get("/v1/identity/devices") { call.reply(ListSerializer(AuthorizedAccountDevice.serializer())) { identity.devices(it) } }
        get("/v1/identity/users/{user}/devices") {
            call.reply(ListSerializer(DeviceEndpoint.serializer())) { identity.recipientDevices(it, UserId(call.parameters.getOrFail("user"))) }
        }
        // The relay's lock before the identity store's, in the order the relay takes them itself.
        post("/v1/identity/sender") {
            val device = call.body<SenderQuery>().device
            call.reply(UserId.serializer().nullable) { synchronized(relay) { identity.senderAccount(it, device, relay::pendingChatFrom) } }
        }
        post("/v1/identity/discover") {
            call.reply(UserId.serializer().nullable) { call.body<DiscoveryQuery>().let { query -> identity.discover(it, query.channel, query.identifier) } }
        }
        get("/v1/identity/discoverable") { call.reply(Boolean.serializer()) { identity.discoveryPreferenceState(it) } }
        put("/v1/identity/discoverable") { call.reply(Unit.serializer()) { identity.discoveryPreference(it, call.body<ChangeDiscovery>().enabled) } }
        // Each binary frame is one RelayWire request; the answer is 1 and the result, 2 when no
        // pre-key is left, or 0 when the request failed.
        webSocket("/v1/relay") {
            val connection = relay.connect(call.token())
            for (frame in incoming) {
                val answer = try {
                    byteArrayOf(1) + RelayWire.dispatch(connection, frame.data)
                } catch (_: PreKeyUnavailableException) {
                    byteArrayOf(2)
                } catch (e: Exception) {
                    byteArrayOf(0)
                }
                send(Frame.Binary(true, answer))
            }
        }

        get("/v1/groups") { call.reply(ListSerializer(GroupSnapshot.serializer())) { groups.list(it) } }
        post("/v1/groups") { call.reply(GroupSnapshot.serializer()) { groups.commit(it, call.body()) } }
        get("/v1/groups/{id}") { call.reply(GroupSnapshot.serializer()) { groups.get(it, call.id()) } }
        get("/v1/groups/{id}/history") {
            call.reply(ListSerializer(GroupSnapshot.serializer())) { groups.history(it, call.id(), call.parameters.getOrFail("after").toLong()) }
        }
        post("/v1/groups/{id}/messages") {
            call.reply(Boolean.serializer()) {
                val scope = "group:${call.id()}:${call.parameters.getOrFail("revision")}"
                Result.success(relay.connect(it, scope).submit(call.receive()) == RelayStatus.DELIVERED)
            }
        }
        put("/v1/groups/{id}/blobs/{blob}") {
            call.reply(Unit.serializer()) { groups.member(it, call.id()).map { groupBlobs.put(call.id("blob"), UserId(call.id()), setOf(UserId(call.id())), call.receive()) } }
        }
        get("/v1/groups/{id}/blobs/{blob}") { call.raw { groups.member(it, call.id()).map { groupBlobs.get(call.id("blob"), UserId(call.id())) } } }

        put("/v1/blobs/{id}") { call.reply(Unit.serializer()) { blobs.upload(it, call.id(), UserId(call.parameters.getOrFail("recipient")), call.receive()) } }
        get("/v1/blobs/{id}") { call.raw { blobs.download(it, call.id()) } }
        put("/v1/backup") { call.reply(Unit.serializer()) { backups.upload(it, call.receive()) } }
        // An empty body means no backup.
        get("/v1/backup") { call.raw { backups.download(it).map { file -> file ?: ByteArray(0) } } }

        get("/v1/communities") { call.reply(ListSerializer(CommunityRecord.serializer())) { communities.list(it) } }
        post("/v1/communities") { call.reply(CommunityRecord.serializer()) { communities.create(it, call.body()) } }
        post("/v1/communities/{id}/invite") { call.reply(CommunityRecord.serializer()) { communities.invite(it, call.id(), call.body<CommunityInvite>().user) } }
        post("/v1/communities/{id}/accept") { call.reply(CommunityRecord.serializer()) { communities.accept(it, call.id()) } }
        post("/v1/communities/{id}/leave") { call.reply(Unit.serializer()) { communities.leave(it, call.id()) } }
        post("/v1/communities/{id}/subgroups") { call.reply(CommunityRecord.serializer()) { communities.addSubgroup(it, call.id(), call.body<AddCommunitySubgroup>()) } }
        post("/v1/communities/{id}/join") { call.reply(CommunityRecord.serializer()) { communities.requestJoin(it, call.id(), call.body()) } }
        post("/v1/communities/{id}/requests") { call.reply(CommunityRecord.serializer()) { communities.resolveRequest(it, call.id(), call.body()) } }

        post("/v1/calls") { call.reply(GroupCallRoom.serializer()) { call.body<CreateGroupCall>().let { room -> calls.create(it, room.video, room.invited) } } }
        get("/v1/calls/{id}") { call.reply(GroupCallRoom.serializer()) { calls.get(it, call.id()) } }
        post("/v1/calls/{id}/join") { call.reply(GroupCallRoom.serializer()) { calls.join(it, call.id()) } }
        post("/v1/calls/{id}/leave") { call.reply(GroupCallRoom.serializer()) { calls.leave(it, call.id()) } }
        get("/v1/calls/{id}/ice") { call.reply(TurnLease.serializer()) { turn.issue(it, call.id()) } }
        // Media envelopes go through the relay within the call's scope.
        post("/v1/calls/{id}/media") { call.reply(Unit.serializer()) { Result.success(relay.connect(it, call.id()).submit(call.receive()).let {}) } }
        // No speech-to-text service stands in, so members are told transcription is unavailable.
        post("/v1/calls/{id}/transcripts") {
            call.reply(ListSerializer(CallTranscriptSegment.serializer())) { token ->
                calls.authorizeMember(token, call.id()).map { throw CommunicationsException(CommunicationsFailure.CONFIGURATION_UNAVAILABLE) }
            }
        }

        post("/v1/models/invoke") { call.reply(ModelReply.serializer()) { models.invoke(it, call.body()) } }
        get("/v1/models/quota") { call.reply(ModelQuota.serializer()) { models.quota(it) } }
    }

    /**
     * A missing Authorization header yields an empty token, and a header without the "Bearer "
     * prefix is passed on whole; either way the authorities receive the string and decide.
     */
    private fun ApplicationCall.token() = request.headers[HttpHeaders.Authorization].orEmpty().removePrefix("Bearer ")

    private fun ApplicationCall.id(name: String = "id") = parameters.getOrFail(name)

    private suspend inline fun <reified T> ApplicationCall.body(): T = serviceJson.decodeFromString(receive<ByteArray>().decodeToString())

    // Runs [block] with the caller's token; a failure is answered with its name as a JSON string.
    private suspend fun <T> ApplicationCall.outcome(block: suspend (String) -> Result<T>): Result<T> = try {
        block(token())
    } catch (e: Exception) {
        Result.failure(e)
    }

    private suspend fun <T> ApplicationCall.reply(answer: KSerializer<T>, block: suspend (String) -> Result<T>) = outcome(block).fold(
        { respondText(serviceJson.encodeToString(answer, it), ContentType.Application.Json) },
        { failure(it) },
    )

    private suspend fun ApplicationCall.raw(block: suspend (String) -> Result<ByteArray>) = outcome(block).fold(
        { respondBytes(it, ContentType.Application.OctetStream) },
        { failure(it) },
    )

    private suspend fun ApplicationCall.failure(error: Throwable) {
        // Only the exception's type picks the reason. Any other failure is reported as
        // STORAGE_FAILURE, including a missing path or query parameter, since Ktor's getOrFail
        // exception is not an IllegalArgumentException.
        val reason = when (error) {
            is CommunicationsException -> error.reason.name
            is ModelException -> error.reason.name
            is SecurityException -> CommunicationsFailure.NOT_AUTHORIZED.name
            is IllegalArgumentException -> CommunicationsFailure.INVALID_INPUT.name
            else -> CommunicationsFailure.STORAGE_FAILURE.name
        }
        // Every failure, whatever its reason, is answered with status 400, so clients tell
        // failures apart only by the JSON string in the body.
        respondText(serviceJson.encodeToString(String.serializer(), reason), ContentType.Application.Json, HttpStatusCode.BadRequest)
    }

    companion object {
        const val KEYSTORE = "target/stand-in/backend.p12"
        const val PASSWORD = "stand-in"
    }
}

/** Runs the stand-in until the process is stopped; issued codes are printed here. */
fun main() {
    ReleaseBackendStandIn().start(wait = true)
}
