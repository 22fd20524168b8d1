/*
 * Sends every backend route through one request path: most methods encode a JSON body with json,
 * pass it through call or send, and decode the answer with decode, zeroing request and response
 * bytes once they are used. The device credential is read from credentials on every authenticated
 * request, and validate is the only method that puts it, after checking the session against this
 * installation's device id and identity key. Challenges from issueOtp stay in the in-memory
 * challenges map until verifyOtp succeeds, so a code must be verified on the same instance that
 * requested it. Model routes go through model, which reports every failure as a ModelException.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.ChangeDiscovery
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.CommunityInvite
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.ConfirmDeviceRevocation
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.CreateGroupCall
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.DiscoveryQuery
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.MobileConfirmation
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelReply
import com.daldato.shared.domain.OidcChallenge
import com.daldato.shared.domain.OidcChallengeRequest
import com.daldato.shared.domain.OidcVerification
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.SenderQuery
import com.daldato.shared.domain.UserId
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.WebSocketEncryptedTransport
import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.readRemaining
import java.io.IOException
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.datetime.Instant
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.encodeToString
import kotlinx.serialization.serializer

/**
 * The app's client of the release backend at [baseUrl]: identity (OTP, Google sign-in, sessions,
 * devices, discovery), the encrypted relay, private groups and their blobs, direct blobs, backups,
 * communities, calls and the governed model. The device credential is kept in [credentialStorage];
 * every call carries its token, and a failure comes back as the CommunicationsFailure the service
 * named (model calls as a ModelFailure).
 */
class HttpIdentityBackend(
    httpClient: HttpClient,
    baseUrl: String,
    private val messagingProvider: LibSignalMessagingProvider,
    credentialStorage: SecureStorage,
    allowDevelopmentPinning: Boolean = false,
    // The release authority issues no refresh tokens, so this changes nothing here.
    @Suppress("UNUSED_PARAMETER") allowRotatedRefresh: Boolean = false,
) : IdentityOnboardingBackend, PrivateGroupBackend, GovernedModelBackend {
    internal val client = httpClient
    /**
     * Routes start with a slash, so URI.resolve replaces the base's whole path: a base whose path
     * is /api/, resolved against /v1/groups, yields /v1/groups on the same scheme, host and port.
     */
    internal val base: URI = URI(baseUrl)
    /**
     * Holds the serialized DeviceCredential under SESSION. validate puts it, clearLocalSession
     * deletes it, and credential reads it afresh on each call, so no in-memory copy has to be kept
     * in step.
     */
    internal val credentials = credentialStorage

    /** A development backend; the release runtime refuses one. */
    val isDevelopment: Boolean = allowDevelopmentPinning

    /** Class of the last network failure, kept by a development backend for its status line. */
    @Volatile
    var developmentNetworkFailureType: String? = null
        /**
         * Only networkFailure assigns this, and only when isDevelopment is true; it holds a simple
         * class name such as SocketTimeoutException, never a message.
         */
        private set

    /** Receives one line for each failed identity route. */
    @Volatile
    var oidcDiagnostic: ((String) -> Unit)? = null

    // Issued bootstrap challenges by id; verifying a code signs the challenge's nonce.
    private val challenges = ConcurrentHashMap<String, BootstrapChallenge>()

    /** The held device credential, or null when this installation is signed out. */
    internal fun credential(): DeviceCredential? = credentials.get(SESSION)?.let { decode(DeviceCredential.serializer(), it) }

    /**
     * Reads local storage only and sends no request; a stored credential that no longer decodes
     * makes this throw IllegalArgumentException from decode instead of returning null.
     */
    fun cachedUserId(): UserId? = credential()?.session?.userId

    /**
     * Removes only the stored credential: no request reaches the service, and pending entries in
     * challenges are kept.
     */
    fun clearLocalSession() = credentials.delete(SESSION)

    /**
     * Typed Nothing because it always throws, which lets send use it as the value of a catch
     * branch; every IOException becomes the same NETWORK_FAILURE, whatever its class.
     */
    internal fun networkFailure(error: IOException): Nothing {
        if (isDevelopment) developmentNetworkFailureType = error.javaClass.simpleName
        throw CommunicationsException(CommunicationsFailure.NETWORK_FAILURE)
    }

    /**
     * Checks that [session] was issued to this installation's identity key and keeps it with
     * [token], the held credential's by default.
     */
    internal fun validate(session: DeviceSession, token: String? = credential()?.token): VerifiedAccountSession {
        // contentEquals compares the key bytes by value, since == on arrays compares references; a
        // session for another device id or key fails here with IllegalArgumentException before
        // anything is stored.
        require(session.deviceId == messagingProvider.deviceId && session.identityPublicKey.contentEquals(messagingProvider.identityPublicKey()))
        // With a token, the credential is serialized, put into storage and its bytes are zeroed
        // afterwards; with null, as currentVerifiedSession passes, storage is left untouched. The
        // default token lets authorizedSession store a fresh session under the token already held.
        token?.let { json(DeviceCredential(it, session)).let { bytes -> bytes.wipe { credentials.put(SESSION, bytes) } } }
        // Epoch-millisecond fields become Instants, registeredAt stays null when the service sent
        // none, and the remaining fields pass through unchanged.
        return VerifiedAccountSession(
            session.userId,
            session.deviceId,
            session.identityPublicKey,
            Instant.fromEpochMilliseconds(session.otpVerifiedAt),
            Instant.fromEpochMilliseconds(session.expiresAt),
            session.contacts,
            session.verifiedMobileLookup,
            session.registeredAt?.let(Instant::fromEpochMilliseconds),
            session.manageDevices,
            session.verifiedEmail,
            session.emailSource,
            session.consent,
        )
    }

    /**
     * Sends one request to [route] and returns the response body. A non-2xx answer throws what
     * [failure] makes of the JSON string in its body; any other body gives IDENTITY_UNAVAILABLE.
     */
    internal suspend fun send(
        method: HttpMethod,
        route: String,
        body: ByteArray? = null,
        limit: Int = 131072,
        authenticated: Boolean = true,
        failure: (String) -> Exception = { CommunicationsException(CommunicationsFailure.valueOf(it)) },
    ): ByteArray {
        val response = try {
            client.request(base.resolve(route).toASCIIString()) {
                // Turned off so that a non-2xx answer returns normally instead of throwing; its
                // status and body are examined below to name the failure.
                expectSuccess = false
                this.method = method
                // The token is read fresh from storage for each request; calling an authenticated
                // route while signed out throws IllegalStateException from checkNotNull before any
                // network traffic.
                if (authenticated) header(HttpHeaders.Authorization, "Bearer ${checkNotNull(credential()).token}")
                // GET and bodiless POST calls send no content type; every body that is present is
                // labelled JSON, including raw blobs and PCM audio.
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            // Only identity routes feed oidcDiagnostic; network failures on other routes are
            // reported only through the thrown exception.
            if (route.startsWith("/v1/identity/")) {
                oidcDiagnostic?.invoke("BACKEND_NETWORK_FAILURE route=$route class=${e.javaClass.simpleName}")
            }
            networkFailure(e)
        }
        val channel = response.bodyAsChannel()
        // Reads one byte past the limit so oversized payloads can be rejected.
        val payload = try {
            // With the default limit of 131072, this reads at most 131073 bytes. A body of 131073
            // bytes or more comes back with size 131073, which the check below treats as too
            // large.
            channel.readRemaining(limit + 1L).readBytes()
        } catch (e: IOException) {
            networkFailure(e)
        } finally {
            // Cancelling in finally discards any unread remainder of the body, whether reading
            // succeeded or failed.
            channel.cancel(null)
        }
        val status = response.status.value
        // Success needs both a 2xx status and a body within the limit; an oversized 2xx answer
        // still falls through to the failure path below.
        if (payload.size <= limit && status in 200..299) return payload
        payload.wipe {
            // An oversized body of any status throws IllegalArgumentException here, before any
            // attempt to read a failure name from it.
            require(payload.size <= limit)
            // Error bodies are a JSON string naming a failure; anything else becomes
            // IDENTITY_UNAVAILABLE.
            val reason = try {
                // A body holding the JSON string "CHALLENGE_INVALID" becomes
                // CommunicationsException(CHALLENGE_INVALID) under the default failure; a name the
                // enum lacks makes valueOf throw, and the catch turns that into null.
                failure(serviceJson.decodeFromString<String>(payload.decodeToString()))
            } catch (e: Exception) {
                null
            }
            if (route.startsWith("/v1/identity/")) {
                // The line carries the route, the HTTP status and either the reason's message or
                // the word undecodable.
                oidcDiagnostic?.invoke("BACKEND_FAILURE route=$route status=$status " + (reason?.let { "reason=${it.message}" } ?: "reason=undecodable"))
            }
            // Thrown inside wipe, so payload is zeroed before the exception leaves send.
            throw reason ?: CommunicationsException(CommunicationsFailure.IDENTITY_UNAVAILABLE)
        }
    }

    /** Decodes [bytes] as JSON and zeroes them, whether decoding succeeds or fails. */
    internal fun <T> decode(answer: DeserializationStrategy<T>, bytes: ByteArray): T = bytes.wipe {
        try {
            // The bytes are decoded as UTF-8 text before parsing; the strategy decides the target
            // type, so the same helper serves every route.
            serviceJson.decodeFromString(answer, bytes.decodeToString())
        } catch (e: Exception) {
            // The original exception is dropped: a syntax error and a type mismatch both surface
            // as this one IllegalArgumentException, and wipe still zeroes the bytes.
            throw IllegalArgumentException("Invalid service payload")
        }
    }

    /**
     * Always a POST with the held token, the default limit and the default failure mapping. Unlike
     * call, it leaves body unzeroed, which is why confirmMobile wraps it in wipe.
     */
    internal suspend inline fun <reified T> authenticatedJsonRequest(route: String, body: ByteArray): T =
        decode(serializer<T>(), send(HttpMethod.Post, route, body))

    // [body] is zeroed once sent.
    private suspend inline fun <reified T> call(
        method: HttpMethod,
        route: String,
        body: ByteArray? = null,
        authenticated: Boolean = true,
        noinline failure: (String) -> Exception = { CommunicationsException(CommunicationsFailure.valueOf(it)) },
    ): T = decode(serializer<T>(), try { send(method, route, body, authenticated = authenticated, failure = failure) } finally { body?.fill(0) })

    /**
     * Encodes value with serviceJson into fresh UTF-8 bytes that the caller owns; call zeroes them
     * after sending.
     */
    private inline fun <reified T> json(value: T) = serviceJson.encodeToString(value).encodeToByteArray()

    // The session's token stays with the installation; its session is returned as verified.
    private fun signedIn(credential: DeviceCredential) = validate(credential.session, credential.token)

    override fun getIdentityPublicKey(): ByteArray = messagingProvider.identityPublicKey()

    /** Requests a code; while a session is held the code is bound to its account. */
    override suspend fun issueOtp(request: OtpRequest): Result<OtpChallenge> = coreResult {
        // The bootstrap request carries this installation's device id from messagingProvider
        // together with the identity key from the request.
        val body = json(BootstrapOtpRequest(request.channel, request.destination, messagingProvider.deviceId, request.identityPublicKey))
        // Authentication follows credential presence, because send's checkNotNull would throw for
        // a signed-out installation if it were requested every time.
        val issued: BootstrapChallenge = call(HttpMethod.Post, "/v1/identity/otp", body, authenticated = credential() != null)
        // Kept so that verifyOtp can find the challenge by id. The map lives only in this
        // instance, so another instance answers CHALLENGE_INVALID for codes issued here.
        challenges[issued.id] = issued
        // Expiry and resend times arrive as epoch milliseconds and become Instants.
        OtpChallenge(issued.id, issued.channel, Instant.fromEpochMilliseconds(issued.expiresAt), Instant.fromEpochMilliseconds(issued.resendAfter))
    }

    override suspend fun verifyOtp(challenge: OtpChallenge, code: OtpCode): Result<VerifiedAccountSession> = coreResult {
        // An unknown or already consumed challenge id fails locally, without any request.
        val issued = challenges[challenge.id] ?: throw CommunicationsException(CommunicationsFailure.CHALLENGE_INVALID)
        // Copies the characters into an array this method owns, so the finally block can zero that
        // copy whatever happens.
        val characters = code.useValue { it.copyOf() }
        try {
            // The registration statement for the issued challenge is signed (sign zeroes it) and
            // sent without a token. signedIn stores the returned credential, and only then is the
            // challenge removed, so a rejected code leaves it in place for another attempt.
            signedIn(call<DeviceCredential>(HttpMethod.Post, "/v1/identity/otp/verify", json(BootstrapVerification(issued.id, characters, sign(IdentityAuthority.registrationStatement(issued)))), authenticated = false))
                .also { challenges.remove(issued.id) }
        } finally {
            // Zeroes the copied code after success and after failure alike.
            characters.fill('\u0000')
        }
    }

    /** Signs in with Google: [idToken] returns an ID token carrying the nonce it is given. */
    suspend fun signInWithOidc(idToken: suspend (String) -> String): Result<VerifiedAccountSession> = coreResult {
        // The challenge request binds the device id and identity public key and goes out without a
        // token.
        val challenge: OidcChallenge = call(HttpMethod.Post, "/v1/identity/oidc/challenge", json(OidcChallengeRequest(messagingProvider.deviceId, messagingProvider.identityPublicKey())), authenticated = false)
        // The callback receives the nonce that IdentityAuthority derives from the challenge and
        // must return an ID token carrying it; the OIDC statement is signed alongside. A callback
        // that throws ends the sign-in before verify is called.
        val verification = OidcVerification(challenge.id, idToken(IdentityAuthority.oidcNonce(challenge)), sign(IdentityAuthority.oidcStatement(challenge)))
        // The verified credential is validated against this installation and stored by signedIn.
        signedIn(call(HttpMethod.Post, "/v1/identity/oidc/verify", json(verification), authenticated = false))
    }

    /**
     * Zeroes the statement once signing returns or throws, so a caller must build a new statement
     * for each signature.
     */
    private fun sign(statement: ByteArray) = statement.wipe { messagingProvider.signLifecycleStatement(statement) }

    /** A successful null means no credential is held. */
    override suspend fun currentVerifiedSession(): Result<VerifiedAccountSession?> =
        coreResult { credential()?.let { validate(it.session, token = null) } }

    /** The held session as the service now sees it; it fails until onboarding is complete. */
    suspend fun authorizedSession(): Result<DeviceSession> = coreResult {
        // validate checks the returned session and, through its default token, stores it with the
        // token already held, so the local copy follows what the service reports.
        call<DeviceSession>(HttpMethod.Get, "/v1/identity/session").also { validate(it) }
    }

    suspend fun confirmMobile(mobile: String?): Result<VerifiedAccountSession> = coreResult {
        // A null mobile throws IllegalArgumentException before anything is sent.
        val body = json(MobileConfirmation(requireNotNull(mobile)))
        // wipe zeroes the body after the POST, since authenticatedJsonRequest leaves it; the
        // returned session is then validated and stored.
        validate(body.wipe { authenticatedJsonRequest<DeviceSession>("/v1/identity/mobile/confirm", body) })
    }

    override suspend fun confirmAndCompleteOnboarding(
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String,
    ): Result<OnboardingState> = coreResult {
        // Packs the two triples into LegalVersion values keyed by TERMS and PRIVACY and passes
        // them to the overload that takes such a map.
        confirmAndCompleteOnboarding(
            mobileE164,
            mapOf(
                LegalDocumentId.TERMS to LegalVersion(termsVersion, termsRevision, termsLocale),
                LegalDocumentId.PRIVACY to LegalVersion(privacyVersion, privacyRevision, privacyLocale),
            ),
            applicationVersion,
        )
    }

    override suspend fun renewOnboardingConsent(
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ): Result<OnboardingState> = coreResult {
        renewOnboardingConsentRequest(termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale)
    }

    /**
     * Sends the confirmation flag in the body; the service's answer is decoded as Unit.
     */
    suspend fun revoke(device: DeviceId, confirmed: Boolean): Result<Unit> =
        coreResult { call(HttpMethod.Post, "/v1/identity/devices/${device.value}/revoke", json(ConfirmDeviceRevocation(confirmed))) }

    suspend fun accountDevices(): Result<List<AuthorizedAccountDevice>> = coreResult { call(HttpMethod.Get, "/v1/identity/devices") }

    suspend fun authorizedDevices(user: UserId): Result<List<DeviceEndpoint>> =
        coreResult { call(HttpMethod.Get, "/v1/identity/users/${user.value}/devices") }

    /** The account of a device holding undelivered messages for this one, if any. */
    suspend fun senderAccount(device: DeviceId): Result<UserId?> = coreResult { call(HttpMethod.Post, "/v1/identity/sender", json(SenderQuery(device))) }

    /**
     * A JSON null answer decodes to a successful null.
     */
    suspend fun discover(channel: OtpChannel, identifier: String): Result<UserId?> =
        coreResult { call(HttpMethod.Post, "/v1/identity/discover", json(DiscoveryQuery(channel, identifier))) }

    suspend fun discoverable(): Result<Boolean> = coreResult { call(HttpMethod.Get, "/v1/identity/discoverable") }

    suspend fun setDiscoverable(enabled: Boolean): Result<Unit> = coreResult { call(HttpMethod.Put, "/v1/identity/discoverable", json(ChangeDiscovery(enabled))) }

    /** Opens the relay WebSocket and runs [block] over it until either ends. */
    suspend fun messaging(block: suspend (EncryptedTransport) -> Unit): Result<Unit> = coreResult {
        // A signed-out installation throws IllegalStateException here, before the socket is
        // opened.
        val credential = checkNotNull(credential())
        try {
            client.webSocket({
                // replaceFirst rewrites only the leading http, so a base with the http scheme
                // gives ws and one with https gives wss.
                url(base.resolve("/v1/relay").toASCIIString().replaceFirst("http", "ws"))
                // The token is fixed when the socket opens; a credential stored later does not
                // reach this connection.
                header(HttpHeaders.Authorization, "Bearer ${credential.token}")
            }) { block(WebSocketEncryptedTransport(credential.session.deviceId, this)) }
        } catch (e: IOException) {
            // Only IOException is mapped to NETWORK_FAILURE; anything else thrown by block or by
            // the socket propagates unchanged.
            networkFailure(e)
        }
    }

    override suspend fun listGroups(): Result<List<GroupSnapshot>> = coreResult { call(HttpMethod.Get, "/v1/groups") }

    override suspend fun getGroup(id: String): Result<GroupSnapshot> = coreResult { call(HttpMethod.Get, "/v1/groups/$id") }

    /**
     * Requests the snapshots after the given revision, passed as a query parameter.
     */
    override suspend fun groupHistory(id: String, after: Long): Result<List<GroupSnapshot>> =
        coreResult { call(HttpMethod.Get, "/v1/groups/$id/history?after=$after") }

    /**
     * Posts the whole snapshot and returns the snapshot the service answers with.
     */
    override suspend fun commitGroup(snapshot: GroupSnapshot): Result<GroupSnapshot> = coreResult { call(HttpMethod.Post, "/v1/groups", json(snapshot)) }

    /** True when the relay reports the group message delivered. */
    override suspend fun submitGroup(group: String, revision: Long, wire: ByteArray): Result<Boolean> =
        coreResult { decode(serializer<Boolean>(), send(HttpMethod.Post, "/v1/groups/$group/messages?revision=$revision", wire)) }

    /**
     * The response body is zeroed and dropped; the caller's bytes are sent as they are and are not
     * zeroed here.
     */
    override suspend fun uploadGroupBlob(group: String, id: String, bytes: ByteArray): Result<Unit> =
        coreResult { send(HttpMethod.Put, "/v1/groups/$group/blobs/$id", bytes).fill(0) }

    /**
     * BLOB_LIMIT replaces the default 131072-byte limit, so blobs of up to 4194320 bytes are
     * accepted.
     */
    override suspend fun downloadGroupBlob(group: String, id: String): Result<ByteArray> =
        coreResult { send(HttpMethod.Get, "/v1/groups/$group/blobs/$id", limit = BLOB_LIMIT) }

    /**
     * The recipient's user id travels in the query string, next to the blob id in the path.
     */
    suspend fun uploadDirectBlob(id: String, recipient: UserId, ciphertext: ByteArray): Result<Unit> =
        coreResult { send(HttpMethod.Put, "/v1/blobs/$id?recipient=${recipient.value}", ciphertext).fill(0) }

    suspend fun downloadDirectBlob(id: String): Result<ByteArray> = coreResult { send(HttpMethod.Get, "/v1/blobs/$id", limit = BLOB_LIMIT) }

    /**
     * Works like the blob uploads: the service's answer is zeroed, and only success or failure is
     * returned.
     */
    suspend fun uploadBackup(file: ByteArray): Result<Unit> = coreResult { send(HttpMethod.Put, "/v1/backup", file).fill(0) }

    /** A successful null means the account has no backup. */
    suspend fun downloadBackup(): Result<ByteArray?> =
        coreResult { send(HttpMethod.Get, "/v1/backup", limit = AccountBackupAuthority.MAX_FILE).takeIf { it.isNotEmpty() } }

    suspend fun communities(): Result<List<CommunityRecord>> = coreResult { call(HttpMethod.Get, "/v1/communities") }

    suspend fun createCommunity(request: CreateCommunity): Result<CommunityRecord> = coreResult { call(HttpMethod.Post, "/v1/communities", json(request)) }

    suspend fun inviteToCommunity(id: String, user: UserId): Result<CommunityRecord> =
        coreResult { call(HttpMethod.Post, "/v1/communities/$id/invite", json(CommunityInvite(user))) }

    /**
     * No body is sent, so no content type is set.
     */
    suspend fun acceptCommunity(id: String): Result<CommunityRecord> = coreResult { call(HttpMethod.Post, "/v1/communities/$id/accept") }

    suspend fun leaveCommunity(id: String): Result<Unit> = coreResult { call(HttpMethod.Post, "/v1/communities/$id/leave") }

    suspend fun addCommunitySubgroup(id: String, subgroup: AddCommunitySubgroup): Result<CommunityRecord> =
        coreResult { call(HttpMethod.Post, "/v1/communities/$id/subgroups", json(subgroup)) }

    /**
     * json encodes the bare group id as a JSON string literal, which becomes the whole body.
     */
    suspend fun requestCommunitySubgroup(id: String, group: String): Result<CommunityRecord> =
        coreResult { call(HttpMethod.Post, "/v1/communities/$id/join", json(group)) }

    suspend fun resolveCommunityRequest(id: String, request: CommunityJoinRequest): Result<CommunityRecord> =
        coreResult { call(HttpMethod.Post, "/v1/communities/$id/requests", json(request)) }

    /**
     * The video flag and the invited users are sent in one CreateGroupCall body.
     */
    suspend fun createCall(video: Boolean, invited: Set<UserId>): Result<GroupCallRoom> = coreResult { call(HttpMethod.Post, "/v1/calls", json(CreateGroupCall(video, invited))) }

    suspend fun callState(id: String): Result<GroupCallRoom> = coreResult { call(HttpMethod.Get, "/v1/calls/$id") }

    suspend fun joinCall(id: String): Result<GroupCallRoom> = coreResult { call(HttpMethod.Post, "/v1/calls/$id/join") }

    suspend fun leaveCall(id: String): Result<GroupCallRoom> = coreResult { call(HttpMethod.Post, "/v1/calls/$id/leave") }

    /** One ICE entry from a short-lived TURN lease. */
    suspend fun callIceServers(id: String): Result<List<IceServer>> = coreResult { listOf(call<TurnLease>(HttpMethod.Get, "/v1/calls/$id/ice").iceServer()) }

    /** Relays an encrypted media envelope within the call [id]. */
    suspend fun submitMedia(id: String, ciphertext: ByteArray): Result<Unit> = coreResult { send(HttpMethod.Post, "/v1/calls/$id/media", ciphertext).fill(0) }

    suspend fun transcribe(id: String, stream: String, sequence: Int, languageHint: String, pcm: ByteArray): Result<List<CallTranscriptSegment>> = coreResult {
        // stream and languageHint pass through encodeURLParameter, so a space becomes %20; id and
        // sequence are inserted as they are.
        val route = "/v1/calls/$id/transcripts?stream=${stream.encodeURLParameter()}&sequence=$sequence&language=${languageHint.encodeURLParameter()}"
        // The PCM audio is sent as the body and is not zeroed here; the answer decodes as a list
        // of transcript segments.
        decode(serializer<List<CallTranscriptSegment>>(), send(HttpMethod.Post, route, pcm))
    }

    /**
     * Failure names are read as ModelFailure values through modelFailure instead of
     * CommunicationsFailure.
     */
    override suspend fun invokeModel(request: ModelInvocation): Result<ModelReply> = model { call(HttpMethod.Post, "/v1/models/invoke", json(request), failure = ::modelFailure) }

    override suspend fun modelQuota(): Result<ModelQuota> = model { call(HttpMethod.Get, "/v1/models/quota", failure = ::modelFailure) }

    /**
     * An unknown name makes valueOf throw; send then falls back to IDENTITY_UNAVAILABLE, which
     * model in turn reports as UNAVAILABLE.
     */
    private fun modelFailure(reason: String) = ModelException(ModelFailure.valueOf(reason))

    // Model routes name a ModelFailure; any other failure is reported as UNAVAILABLE.
    private suspend fun <T> model(block: suspend () -> T): Result<T> = try {
        // Cancellation is rethrown first, so coroutine cancellation is never turned into a failed
        // Result.
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: ModelException) {
        // A ModelException keeps the failure the service named.
        Result.failure(e)
    } catch (e: Exception) {
        // Anything else, such as a network failure or an undecodable body, becomes UNAVAILABLE.
        Result.failure(ModelException(ModelFailure.UNAVAILABLE))
    }

    private companion object {
        /**
         * The storage key for the credential. Changing it leaves any credential stored under the
         * old key unread, so the installation would appear signed out.
         */
        const val SESSION = "authenticated-device-session-v1"
        /**
         * 4 * 1048576 + 16 = 4194320 bytes, the read limit for blob downloads.
         */
        const val BLOB_LIMIT = 4 * 1_048_576 + 16
    }
}

/** Runs [block] on this array, then zeroes it, whether the block returns or throws. */
internal inline fun <T> ByteArray.wipe(block: () -> T): T = try {
    block()
} finally {
    // Runs in finally, so the array is zeroed even when block throws; the block must not expect
    // the contents to survive it.
    fill(0)
}
