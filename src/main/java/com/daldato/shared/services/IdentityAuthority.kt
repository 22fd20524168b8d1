package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.AccountContactVerification
import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DesktopOidcVerification
import com.daldato.shared.domain.DevelopmentChallenge
import com.daldato.shared.domain.DevelopmentEnrollment
import com.daldato.shared.domain.DevelopmentPeer
import com.daldato.shared.domain.DevelopmentProof
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.MobileConfirmation
import com.daldato.shared.domain.OidcChallenge
import com.daldato.shared.domain.OidcChallengeRequest
import com.daldato.shared.domain.OidcVerification
import com.daldato.shared.domain.OnboardingConfirmationRequest
import com.daldato.shared.domain.OnboardingReconsentRequest
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.ServerConsent
import com.daldato.shared.domain.SignInSource
import com.daldato.shared.domain.UserId

import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/** Authority for OTP and OIDC device bootstrap, device sessions and account-level authorization. */
public class IdentityAuthority internal constructor(
    private val store: IdentityAuthorityStore,
    private val provider: OtpDeliveryProvider?,
    public val developmentOnly: Boolean = false,
    private val oidc: OidcTokenVerifier? = null,
    private val legal: AlphaLegalRequirement = AlphaLegalRequirement(),
    private val audit: (String) -> Unit = {},
    internal val now: () -> Long = System::currentTimeMillis,
) {
    // The Nothing return type lets callers use this after ?: or in an if without an else. The
    // thrown CommunicationsException passes through communications with its reason unchanged.
    internal fun fail(reason: CommunicationsFailure): Nothing = throw CommunicationsException(reason)

    // Destination lookups whose OTP request is between its checks and its stored challenge.
    private val inFlightOtp: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private fun canonical(channel: OtpChannel, value: String): String {
        require(value.length in 3..254 && value.none { it.isWhitespace() || it.isISOControl() })
        return when (channel) {
            OtpChannel.MOBILE -> value.also { require(Regex("\\+[1-9][0-9]{6,14}").matches(it)) }
            OtpChannel.EMAIL -> { require(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(value)); value.substringBefore('@') + "@" + value.substringAfter('@').lowercase() }
        }
    }

    // A keyed MAC over the channel name, a NUL byte and the canonical destination. The same
    // address on different channels gives different keys, and spellings that differ only in domain
    // case give the same key. The input buffer is zeroed even when the MAC throws.
    internal fun lookup(state: AuthorityState, channel: OtpChannel, destination: String): String {
        val input = (channel.name + '\u0000' + canonical(channel, destination)).encodeToByteArray()
        try {
            return Base64.getEncoder().encodeToString(ContentProtection.mac(state.pepper, input))
        } finally {
            input.fill(0)
        }
    }

    // Only this hash of a token is stored. resolve hashes the presented token the same way to find
    // its record.
    private fun tokenHash(token: String): String =
        Base64.getEncoder().encodeToString(ContentProtection.hash(token.encodeToByteArray()))


    // The installation must already be in the lowercase canonical UUID form, because the parsed
    // value must print back identically. The key must be 33 bytes, and the label 1 to 50
    // characters with no control characters. The challenge expires five minutes after now and is
    // stored by id together with the enrollment input, which enrollDevelopment reads back.
    public fun developmentChallenge(input: DevelopmentEnrollment): Result<DevelopmentChallenge> = communications {
        if (!developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
        require(UUID.fromString(input.installation.value).toString() == input.installation.value)
        require(input.identityPublicKey.size == 33)
        require(input.label.length in 1..50 && input.label.none { it.isISOControl() })
        store.transaction { s ->
            val challengeId = UUID.randomUUID().toString()
            val nonce = ContentProtection.random(32)
            val expires = Math.addExact(now(), 5 * 60_000L)
            val challenge = DevelopmentChallenge(challengeId, nonce, expires)
            s.developmentChallenges[challenge.id] = DevelopmentPending(challenge, input)
            challenge
        }
    }

    // The challenge is removed in its own transaction before any check. Each challenge can
    // therefore be used only once, even when it has expired or its signature fails. The signature
    // must be over developmentStatement and made with the key sent at enrollment.
    internal fun enrollDevelopment(proof: DevelopmentProof): Result<DeviceCredential> = communications {
        if (!developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
        val pending = store.transaction { s -> s.developmentChallenges.remove(proof.challengeId) } ?: fail(CommunicationsFailure.CHALLENGE_INVALID)
        if (pending.challenge.expiresAt <= now()) fail(CommunicationsFailure.CHALLENGE_EXPIRED)
        val message = developmentStatement(pending.challenge)
        val valid = try { LibSignalMessagingProvider.verifyLifecycleStatement(pending.enrollment.identityPublicKey, message, proof.signature) } finally { message.fill(0) }
        if (!valid) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        store.transaction { s ->
            // Every development enrollment gets its own random account.
            val user = UserId(UUID.randomUUID().toString())
            // This must happen before issueCredential, which reads developmentAccounts to set the
            // new device's development flag.
            s.developmentAccounts += user.value
            issueCredential(s, user, pending.enrollment.installation, pending.enrollment.identityPublicKey)
        }
    }

    // Lists other accounts' unrevoked development devices. Each account pair shares one
    // conversation id, created on first lookup and then reused. This runs in a transaction because
    // getOrPut may write.
    public fun developmentPeers(token: String): Result<List<DevelopmentPeer>> = communications {
        store.transaction { s ->
            if (!developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
            val actor = resolve(s, token)
            s.devices.values.filter { it.development && !it.revoked && it.user != actor.userId }.map {
                // The two user ids are sorted before joining, so both sides get the same key. For
                // example, users "b" and "a" both map to "a:b".
                val key = listOf(actor.userId.value, it.user.value).sorted().joinToString(":")
                val conversation = s.developmentConversations.getOrPut(key) { ConversationId(UUID.randomUUID().toString()) }
                // A missing registeredAt throws IllegalStateException, which communications
                // reports as STORAGE_FAILURE.
                DevelopmentPeer(it.user, it.device, it.key.copyOf(), it.label, checkNotNull(it.registeredAt), conversation)
            }
        }
    }

    /** Issues an OTP challenge for a device bootstrap, optionally bound to an existing session. */
    public suspend fun request(request: BootstrapOtpRequest, token: String? = null): Result<BootstrapChallenge> = communications {
        // OTP bootstrap is refused on development instances.
        if (developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
        // A missing provider is only reported at delivery below, after the destination has been
        // reserved and counted.
        val active = provider
        require(UUID.fromString(request.installation.value).toString() == request.installation.value && request.identityPublicKey.size == 33)
        val destination = canonical(request.channel, request.destination)
        // With a token, the session must belong to this same installation and key. getOrThrow
        // rethrows authenticate's CommunicationsException, so its reason reaches the caller
        // unchanged.
        val associated = token?.let { authenticate(it).getOrThrow() }
        if (associated != null && (
                associated.deviceId != request.installation ||
                    !MessageDigest.isEqual(associated.identityPublicKey, request.identityPublicKey))
        ) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        // Holds the key only once this call has added it to inFlightOtp. The finally block
        // therefore never removes a reservation that belongs to another concurrent request.
        var reserved: String? = null
        try {
        // Pruning comes first. Before an expired account challenge is dropped, the matching
        // pending contact is marked EXPIRED, so contactState can still report the expiry once the
        // challenge is gone. Rate windows older than an hour are dropped too.
        val hash = store.transaction { s ->
            s.tokens.entries.removeAll { it.value.expiresAt <= now() }
            s.challenges.values.filter { it.public.expiresAt <= now() }.forEach { challenge ->
                val account = challenge.user ?: return@forEach
                val state = s.contacts[account.value] ?: return@forEach
                if (challenge.public.channel == OtpChannel.EMAIL && state.pendingEmail == challenge.lookup)
                    state.emailState = ContactVerificationStatus.EXPIRED
                if (challenge.public.channel == OtpChannel.MOBILE && state.pendingMobile == challenge.lookup)
                    state.mobileState = ContactVerificationStatus.EXPIRED
            }
            s.challenges.entries.removeAll { it.value.public.expiresAt <= now() }
            s.rates.entries.removeAll { now() - it.value.startedAt >= 3_600_000L }
            val key = lookup(s, request.channel, destination)
            // A global cap of 1000 outstanding challenges, checked after pruning.
            if (s.challenges.size >= 1_000) fail(CommunicationsFailure.RATE_LIMITED)
            val destinationWindow = s.rates.getOrPut(key) { RateWindow(now(), 0) }
            // Each destination gets at most 5 requests per window, and a window starts at its
            // first request and is pruned after an hour. A sixth request within that hour gets
            // RATE_LIMITED.
            if (destinationWindow.count >= 5) fail(CommunicationsFailure.RATE_LIMITED)
            // An unexpired challenge for the same destination whose resendAfter is still ahead
            // blocks a new one.
            if (s.challenges.values.any { it.lookup == key && it.public.resendAfter > now() }) fail(CommunicationsFailure.RESEND_COOLDOWN)
            // A request for this destination that is still being delivered also counts as cooling down.
            if (!inFlightOtp.add(key)) fail(CommunicationsFailure.RESEND_COOLDOWN)
            reserved = key
            // The count goes up only after every check has passed, so a rejected request does not
            // use up the window.
            destinationWindow.count += 1
            // The MAC lookup, not the raw destination, is what gets stored as the challenge's
            // lookup and as the pending contact value.
            key
        }
        // The pending address is recorded before delivery, so a delivery failure has to mark it
        // FAILED below.
        associated?.let { session ->
            store.transaction { s ->
                val state = s.contacts.getOrPut(session.userId.value) { AuthorityContacts() }
                // Starting a mobile OTP also clears any user-confirmed mobile, so contactState
                // falls back to REQUIRED until the new code is verified. An email OTP leaves the
                // mobile fields alone.
                if (request.channel == OtpChannel.MOBILE) {
                    state.pendingMobile = hash
                    state.mobileState = ContactVerificationStatus.PENDING
                    state.confirmedMobile = null
                } else {
                    state.pendingEmail = hash
                    state.emailState = ContactVerificationStatus.PENDING
                }
            }
        }
        // The provider delivers the code to the canonical destination and returns its own id and
        // timing.
        val issued = try {
            (active ?: fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)).issue(request.channel, destination)
        } catch (exception: Exception) {
            // Only a pending value that is still this request's hash is marked; a later request
            // may already have replaced it, and that one must stay. The exception is rethrown for
            // communications to map.
            associated?.let { session -> store.transaction(RequestIssuedFailure(session, request, hash)) }
            throw exception
        }
        // The provider's reply must have an id of 1 to 256 characters and an expiry in the future,
        // with resendAfter between now and that expiry. Otherwise the call fails with
        // INVALID_INPUT.
        require(issued.id.length in 1..256 && issued.expiresAt > now() && now() <= issued.resendAfter && issued.resendAfter <= issued.expiresAt)
        // The expiry is capped at five minutes from now, so a provider expiry of ten minutes
        // becomes five. The 32-byte nonce is what the device later signs through
        // registrationStatement.
        BootstrapChallenge(UUID.randomUUID().toString(), request.channel, ContentProtection.random(32), issued.expiresAt.coerceAtMost(Math.addExact(now(), 5 * 60_000L)), issued.resendAfter).also { challenge ->
            require(challenge.resendAfter <= challenge.expiresAt)
            store.transaction { s ->
                // A newer challenge of a session replaces its older pending one on the same channel.
                associated?.let { session ->
                    s.challenges.entries.removeAll { it.value.user == session.userId && it.value.public.channel == request.channel }
                }
                // Stores the provider's id, the installation, a copy of the key, the lookup and
                // the owning user. The user is null for a fresh bootstrap.
                s.challenges[challenge.id] = AuthorityChallenge(
                    public = challenge,
                    provider = issued.id,
                    installation = request.installation,
                    key = request.identityPublicKey.copyOf(),
                    lookup = hash,
                    user = associated?.userId,
                )
            }
        }
        } finally {
            // Releases the reservation on success and on every failure after it was taken.
            reserved?.let { inFlightOtp.remove(it) }
        }
    }

    // The outer try wipes the submitted code characters even when communications returns a
    // failure.
    internal suspend fun verify(verification: BootstrapVerification): Result<DeviceCredential> = try {
        communications {
            val active = provider ?: fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)
            // Claims the stored challenge for this attempt. The key buffer it carries is zeroed in
            // the finally block below.
            val pending = store.transaction(PendingChallenge(verification, this))
            try {
                val statement = registrationStatement(pending.public)
                val signatureValid = try { LibSignalMessagingProvider.verifyLifecycleStatement(pending.key, statement, verification.signature) } finally { statement.fill(0) }
                // The signature is checked before the provider sees the code, so the provider is
                // only called once the device has proven it holds the challenge's key.
                if (!signatureValid) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
                val code = OtpCode(verification.code)
                val verified = try {
                    // The code is wrapped in an OtpCode, and that wrapper is cleared whether or
                    // not the provider accepts it.
                    active.verify(pending.provider, code)
                } finally {
                    code.clear()
                }
                // Turns the provider's verification into a credential in a fresh transaction.
                store.transaction(VerifiedChallengeUpdate(verification, this, verified))
            } catch (exception: Exception) {
                // A failed attempt releases its claim, so the challenge takes another code until
                // its claims run out.
                store.transaction(ExpireChallenge(verification, this))
                // Any failure, including a bad signature, runs ExpireChallenge before the
                // exception reaches communications.
                throw exception
            } finally {
                pending.key.fill(0)
            }
        }
    } finally {
        verification.code.fill('\u0000')
    }

    // Runs inside the caller's transaction. A known installation must belong to the same user with
    // the same key; otherwise the call fails with AUTHENTICATION_FAILED, and a revoked one fails
    // with DEVICE_REVOKED.
    internal fun issueCredential(s: AuthorityState, user: UserId, installation: DeviceId, key: ByteArray): DeviceCredential {
        val existing = s.devices[installation.value]
        if (existing != null && (existing.user != user || !MessageDigest.isEqual(existing.key, key))) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        if (existing?.revoked == true) fail(CommunicationsFailure.DEVICE_REVOKED)
        // A new device gets manage rights only when its account has no device yet, so the first
        // device of an account can manage the others.
        val device = existing ?: AuthorityDevice(
            user = user,
            device = installation,
            key = key.copyOf(),
            manage = s.devices.values.none { it.user == user },
            registeredAt = now(),
            development = user.value in s.developmentAccounts,
        )
        // An existing device is written back unchanged.
        s.devices[device.device.value] = device
        val bytes = ContentProtection.random(32)
        // 32 random bytes in unpadded base64url make exactly 43 characters, which is the shape
        // resolve accepts. The raw bytes are zeroed once they are encoded.
        val token = try { Base64.getUrlEncoder().withoutPadding().encodeToString(bytes) } finally { bytes.fill(0) }
        // The token lasts one hour from now. Earlier tokens of the same device are left in place.
        val authorityToken = AuthorityToken(tokenHash(token), device.device, now(), Math.addExact(now(), 60 * 60 * 1000L))
        s.tokens[authorityToken.digest] = authorityToken
        // The plaintext token is returned only here; the store keeps just its hash.
        return DeviceCredential(token, session(s, device, authorityToken))
    }

    // Uses the same keyed MAC as lookup. The leading OIDC field keeps these inputs apart from
    // channel lookups, whose first field is MOBILE or EMAIL.
    internal fun providerLookup(state: AuthorityState, identity: OidcIdentity): String {
        val source = "OIDC\u0000${identity.provider}\u0000${identity.subject}".encodeToByteArray()
        try { return Base64.getEncoder().encodeToString(ContentProtection.mac(state.pepper, source)) } finally { source.fill(0) }
    }

    // The installation and key rules are the same as for OTP. Each installation may request 10
    // challenges per hour window, and all installations together may hold at most 1000. Any
    // earlier challenge of the same installation is removed, so only the newest one can be
    // verified.
    public fun oidcChallenge(request: OidcChallengeRequest): Result<OidcChallenge> = communications {
        if (developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
        oidc ?: fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)
        require(UUID.fromString(request.installation.value).toString() == request.installation.value && request.identityPublicKey.size == 33)
        store.transaction { s ->
            s.oidcChallenges.entries.removeAll { it.value.public.expiresAt <= now() }
            s.rates.entries.removeAll { now() - it.value.startedAt >= 3_600_000L }
            if (s.oidcChallenges.size >= 1_000) fail(CommunicationsFailure.RATE_LIMITED)
            // The "oidc:" prefix keeps this rate key apart from OTP lookups, whose standard base64
            // alphabet has no colon.
            val key = "oidc:${request.installation.value}"
            val window = s.rates.getOrPut(key) { RateWindow(now(), 0) }
            if (window.count >= 10) fail(CommunicationsFailure.RATE_LIMITED)
            window.count += 1
            s.oidcChallenges.entries.removeAll { it.value.installation == request.installation }
            val challenge = OidcChallenge(UUID.randomUUID().toString(), ContentProtection.random(32), Math.addExact(now(), 5 * 60_000L))
            s.oidcChallenges[challenge.id] = AuthorityOidcChallenge(challenge, request.installation, request.identityPublicKey.copyOf())
            challenge
        }
    }

    // Gets the ID token through verifyOidc(challenge, verification) for the claimed challenge.
    internal suspend fun verifyOidc(verification: OidcVerification): Result<DeviceCredential> =
        verifyOidcGrant(verification.challengeId, verification.signature) { verifyOidc(it, verification) }

    // Same flow as verifyOidc, but the ID token is obtained through the exchanger.
    internal suspend fun verifyDesktopOidc(
        verification: DesktopOidcVerification,
        exchanger: DesktopOidcCodeExchanger,
    ): Result<DeviceCredential> = verifyOidcGrant(verification.challengeId, verification.signature) {
        verifyDesktopOidc(it, exchanger, verification)
    }

    // Claims the challenge, checks the device's signature over oidcStatement, and only then
    // obtains an ID token. The token is verified against the nonce derived from the same
    // challenge, and the grant is issued in a fresh transaction. Any failure rolls back the claim
    // and is rethrown for communications to map, and the key buffer is zeroed in every case.
    private suspend fun verifyOidcGrant(
        challengeId: String,
        signature: ByteArray,
        obtainIdToken: suspend (OidcChallenge) -> String,
    ): Result<DeviceCredential> = communications {
        if (developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
        val verifier = oidc ?: fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)
        val pending = store.transaction(VerifyOidcChallengeClaim(challengeId, this))
        try {
            val statement = oidcStatement(pending.public)
            val signatureValid = try { LibSignalMessagingProvider.verifyLifecycleStatement(pending.key, statement, signature) } finally { statement.fill(0) }
            if (!signatureValid) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
            val token = obtainIdToken(pending.public)
            val identity = verifier.verify(token, oidcNonce(pending.public))
            store.transaction(VerifyOidcGrantIssue(challengeId, this, identity))
        } catch (exception: Exception) {
            store.transaction(VerifyOidcGrantRollback(challengeId))
            throw exception
        } finally {
            pending.key.fill(0)
        }
    }

    // Mobile is VERIFIED when a verified mobile is set and USER_CONFIRMED when only a confirmed
    // one is; otherwise it is REQUIRED. Email and provider are VERIFIED when set and NOT_PROVIDED
    // otherwise. A pending value gives null when no lookup is pending. It gives EXPIRED when the
    // matching challenge found has expired; otherwise it gives the stored state, or PENDING when
    // none is stored.
    private fun contactState(s: AuthorityState, user: UserId): AccountContactVerification {
        val contacts = s.contacts[user.value] ?: return AccountContactVerification()
        val mobileState = if (contacts.mobile != null) ContactVerificationStatus.VERIFIED else if (contacts.confirmedMobile != null) ContactVerificationStatus.USER_CONFIRMED else ContactVerificationStatus.REQUIRED
        // The latest matching challenge decides whether a pending address has expired.
        fun state(channel: OtpChannel, lookup: String?, value: ContactVerificationStatus?): ContactVerificationStatus? {
            if (lookup == null) return null
            val latest = s.challenges.values.lastOrNull { it.user == user && it.public.channel == channel && it.lookup == lookup }
            return if (latest != null && latest.public.expiresAt <= now()) ContactVerificationStatus.EXPIRED else value ?: ContactVerificationStatus.PENDING
        }
        return AccountContactVerification(
            mobileState,
            if (contacts.email == null) ContactVerificationStatus.NOT_PROVIDED else ContactVerificationStatus.VERIFIED,
            state(OtpChannel.MOBILE, contacts.pendingMobile, contacts.mobileState),
            state(OtpChannel.EMAIL, contacts.pendingEmail, contacts.emailState),
            if (contacts.provider == null) ContactVerificationStatus.NOT_PROVIDED else ContactVerificationStatus.VERIFIED,
        )
    }

    // Builds a snapshot from the device, the token times and the account's contacts and consent.
    // The device key is copied so callers cannot change the stored one.
    private fun session(s: AuthorityState, device: AuthorityDevice, token: AuthorityToken) = DeviceSession(
        device.user,
        device.device,
        device.key.copyOf(),
        token.verifiedAt,
        token.expiresAt,
        device.manage,
        contactState(s, device.user),
        s.contacts[device.user.value]?.mobile,
        device.registeredAt,
        device.development,
        s.contacts[device.user.value]?.verifiedEmail,
        s.contacts[device.user.value]?.emailSource,
        s.consents[device.user.value],
    )

    // The token must be 43 characters of the base64url alphabet before any hashing. An unknown
    // token, an unknown device or an expired token all give AUTHENTICATION_FAILED.
    internal fun resolve(s: AuthorityState, token: String): DeviceSession {
        if (!Regex("[A-Za-z0-9_-]{43}").matches(token)) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        val authorizationToken = s.tokens[tokenHash(token)] ?: fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        val device = s.devices[authorizationToken.device.value] ?: fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        // Revocation is checked before expiry, so a revoked device reports DEVICE_REVOKED even
        // with an expired token.
        if (device.revoked) fail(CommunicationsFailure.DEVICE_REVOKED)
        if (device.development != developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
        if (authorizationToken.expiresAt <= now()) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        val session = session(s, device, authorizationToken)
        // Outside development mode, the account must report accountVerified, or the session is
        // refused.
        if (!developmentOnly && !session.contacts.accountVerified) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        return session
    }


    /** Removes any incomplete optional-email challenge without authorizing the user. */
    public fun skipOptionalEmail(token: String): Result<DeviceSession> = communications {
        // An account with no contact record fails checkNotNull, which communications reports as
        // STORAGE_FAILURE. The final resolve returns the session as it stands after the pending
        // email was cleared.
        store.transaction { s ->
            val active = resolve(s, token)
            val contacts = checkNotNull(s.contacts[active.userId.value])
            contacts.pendingEmail = null
            contacts.emailState = null
            s.challenges.entries.removeAll {
                it.value.user == active.userId && it.value.public.channel == OtpChannel.EMAIL
            }
            resolve(s, token)
        }
    }

    // Read-only. Any token check failure comes back as a failed Result.
    public fun authenticate(token: String): Result<DeviceSession> = communications { store.read { s -> resolve(s, token) } }

    // The onboarding checks apply only when the provider is verified or the email came from
    // "EMAIL_OTP". Any other session passes without them.
    public fun requireAlphaOnboarded(token: String): Result<Unit> = communications {
        store.read { s ->
            val session = resolve(s, token)
            if (session.contacts.provider == ContactVerificationStatus.VERIFIED || session.emailSource == "EMAIL_OTP") {
                if (session.contacts.mobile !in setOf(ContactVerificationStatus.USER_CONFIRMED, ContactVerificationStatus.VERIFIED) ||
                    !SignInSource.verified(session.contacts, session.emailSource) ||
                    !currentConsent(session.consent)
                ) fail(CommunicationsFailure.CONSENT_REQUIRED)
            }
        }
    }

    // Needs no token. It is true only for a known, unrevoked device, including development ones.
    public fun recipientAllowed(device: DeviceId): Boolean = store.read { s -> s.devices[device.value]?.let { !it.revoked } == true }

    // The same device on both sides gives false without reading the store.
    public fun sameAccount(sender: DeviceId, recipient: DeviceId): Boolean = sender != recipient && store.read(SameAccountCheck(sender, recipient, this))

    // The caller's token only has to resolve. The target can be any user, and only that user's
    // unrevoked devices are returned, with copied keys.
    public fun recipientDevices(token: String, user: UserId): Result<List<DeviceEndpoint>> = communications {
        store.read { s ->
            resolve(s, token)
            s.devices.values
                .filter { it.user == user && !it.revoked }
                .map { DeviceEndpoint(it.device, it.key.copyOf()) }
        }
    }

    public fun devices(token: String): Result<List<AuthorizedAccountDevice>> = communications {
        store.read { s ->
            val actor = resolve(s, token)
            // Revoked devices stay listed, with status REVOKED.
            s.devices.values.filter { it.user == actor.userId }.map { AuthorizedAccountDevice(it.user, it.device, it.key.copyOf(), if (it.revoked) DeviceStatus.REVOKED else DeviceStatus.ACTIVE, it.manage) }
        }
    }

    // Requires confirmed=true. A caller without manage rights may only revoke its own device. An
    // unknown device and another account's device both give NOT_AUTHORIZED.
    public fun revoke(token: String, target: DeviceId, confirmed: Boolean): Result<Unit> = communications {
        store.transaction { s ->
            val actor = resolve(s, token)
            if (!confirmed || !actor.manageDevices && actor.deviceId != target) fail(CommunicationsFailure.NOT_AUTHORIZED)
            val device = s.devices[target.value] ?: fail(CommunicationsFailure.NOT_AUTHORIZED)
            if (device.user != actor.userId) fail(CommunicationsFailure.NOT_AUTHORIZED)
            // The record is kept and marked revoked, so a later issueCredential for that
            // installation gives DEVICE_REVOKED.
            s.devices[target.value] = device.copy(revoked = true)
            // Every token of the target device is deleted, and every call it joined is ended.
            s.tokens.entries.removeAll { it.value.device == target }
            s.calls.replaceAll { _, call -> if (call.members.any { it.deviceId == target }) call.copy(ended = true) else call }
        }
    }


    // This is refused once a verified mobile exists. The number must not be held, verified or
    // confirmed, by any other account. A later call replaces the confirmed value.
    public fun confirmMobile(token: String, confirmation: MobileConfirmation): Result<DeviceSession> = communications {
        store.transaction { s ->
            val actor = resolve(s, token)
            val state = s.contacts.getOrPut(actor.userId.value) { AuthorityContacts() }
            if (state.mobile != null) fail(CommunicationsFailure.NOT_AUTHORIZED)
            val mobile = lookup(s, OtpChannel.MOBILE, confirmation.mobile)
            if (mobileHolders(s, mobile).any { it != actor.userId.value }) fail(CommunicationsFailure.MOBILE_IN_USE)
            state.confirmedMobile = mobile
            resolve(s, token)
        }
    }

    // Checks run in order: sign-in eligibility, the exact current legal documents, then the
    // application version. Each failed check gives its own failure.
    public fun confirmAndCompleteOnboarding(token: String, request: OnboardingConfirmationRequest): Result<DeviceSession> = communications {
        store.transaction { s ->
            val actor = resolve(s, token)
            val state = s.contacts.getOrPut(actor.userId.value) { AuthorityContacts() }
            if (!signInEligible(state)) fail(CommunicationsFailure.NOT_AUTHORIZED)
            if (!requestedCurrent(request.termsVersion, request.termsRevision, request.termsLocale, request.privacyVersion, request.privacyRevision, request.privacyLocale)) fail(CommunicationsFailure.CONSENT_REQUIRED)
            if (!validApplicationVersion(request.applicationVersion)) fail(CommunicationsFailure.INVALID_INPUT)
            val mobile = lookup(s, OtpChannel.MOBILE, request.mobileE164)
            // && binds tighter than ||, so this fails when either stored mobile exists and differs
            // from the one submitted.
            if (state.mobile != null && state.mobile != mobile || state.confirmedMobile != null && state.confirmedMobile != mobile) fail(CommunicationsFailure.NOT_AUTHORIZED)
            if (mobileHolders(s, mobile).any { it != actor.userId.value }) fail(CommunicationsFailure.MOBILE_IN_USE)
            if (state.mobile == null) state.confirmedMobile = mobile
            // A consent that is still current is kept with its original id and time. A new one is
            // recorded only when the stored consent is missing or outdated.
            if (!currentConsent(s.consents[actor.userId.value])) s.consents[actor.userId.value] = newConsent(request.applicationVersion)
            resolve(s, token)
        }
    }

    // Unlike onboarding, this needs an existing contact record with a verified or confirmed
    // mobile. It only renews consent and never changes the mobile.
    public fun renewOnboardingConsent(token: String, request: OnboardingReconsentRequest): Result<DeviceSession> = communications {
        store.transaction { s ->
            val actor = resolve(s, token)
            val state = s.contacts[actor.userId.value] ?: fail(CommunicationsFailure.NOT_AUTHORIZED)
            if (!signInEligible(state) || state.mobile == null && state.confirmedMobile == null) fail(CommunicationsFailure.NOT_AUTHORIZED)
            if (!requestedCurrent(request.termsVersion, request.termsRevision, request.termsLocale, request.privacyVersion, request.privacyRevision, request.privacyLocale)) fail(CommunicationsFailure.CONSENT_REQUIRED)
            if (!validApplicationVersion(request.applicationVersion)) fail(CommunicationsFailure.INVALID_INPUT)
            if (!currentConsent(s.consents[actor.userId.value])) s.consents[actor.userId.value] = newConsent(request.applicationVersion)
            resolve(s, token)
        }
    }

    // An email must be set. The "GOOGLE_OIDC" source also needs a linked provider, "EMAIL_OTP"
    // needs nothing more, and any other source is not eligible.
    private fun signInEligible(contact: AuthorityContacts): Boolean = contact.email != null && when (contact.emailSource) {
        "GOOGLE_OIDC" -> contact.provider != null
        "EMAIL_OTP" -> true
        else -> false
    }

    // True only when all six values equal the current legal requirement. A locale or revision
    // mismatch alone is enough to fail.
    private fun requestedCurrent(
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ) = termsVersion == legal.termsVersion && termsRevision == legal.termsRevision &&
        termsLocale == legal.termsLocale && privacyVersion == legal.privacyVersion &&
        privacyRevision == legal.privacyRevision && privacyLocale == legal.privacyLocale

    // No consent at all counts as not current.
    private fun currentConsent(consent: ServerConsent?) = consent != null && requestedCurrent(
        consent.termsVersion,
        consent.termsRevision,
        consent.termsLocale,
        consent.privacyVersion,
        consent.privacyRevision,
        consent.privacyLocale,
    )

    // Null is allowed; otherwise the version must be 1 to 80 characters with no control
    // characters.
    private fun validApplicationVersion(value: String?) = value == null || value.length in 1..80 && value.none(Char::isISOControl)

    // The consent records the current legal values, a fresh id, the time, and the application
    // version, which may be null.
    private fun newConsent(applicationVersion: String?) = ServerConsent(
        UUID.randomUUID().toString(),
        legal.termsVersion,
        legal.termsRevision,
        legal.termsLocale,
        legal.privacyVersion,
        legal.privacyRevision,
        legal.privacyLocale,
        now(),
        applicationVersion,
    )

    /** Returns the sender's account only for an active, non-development device of another account with a pending call. */
    public fun senderAccount(token: String, sender: DeviceId, pending: (DeviceId, DeviceId) -> Boolean): Result<UserId?> = communications {
        // Gives null rather than a failure when the sender is unknown, revoked, a development
        // device, or on the caller's own account, or when pending returns false. pending receives
        // the caller's device first and the sender second.
        store.read { s ->
            val actor = resolve(s, token)
            s.devices[sender.value]?.takeIf { !it.revoked && !it.development && it.user != actor.userId && pending(actor.deviceId, sender) }?.user
        }
    }

    public fun discoveryPreferenceState(token: String): Result<Boolean> = communications {
        // True only when the caller's account id is in the discoverable set.
        store.read { s -> resolve(s, token).userId.value in s.discoverable }
    }

    public fun discoveryPreference(token: String, enabled: Boolean): Result<Unit> = communications {
        store.transaction { s ->
            val actor = resolve(s, token)
            // Adding or removing an account id that is already in the wanted state changes
            // nothing.
            if (enabled) s.discoverable += actor.userId.value else s.discoverable -= actor.userId.value
        }
    }

    // Account ids whose verified or user-confirmed mobile equals this lookup.
    private fun mobileHolders(s: AuthorityState, key: String): Set<String> =
        s.contacts.filterValues { it.mobile == key || it.confirmedMobile == key }.keys

    // A window older than an hour is replaced by a fresh empty one. This only checks and never
    // counts; with limit 30 and a count of 30 it returns true.
    private fun exhausted(s: AuthorityState, key: String, limit: Int): Boolean {
        val value = s.rates[key]?.takeIf { now() - it.startedAt < 3_600_000L } ?: RateWindow(now(), 0).also { s.rates[key] = it }
        return value.count >= limit
    }

    // Only increments a window that already exists; exhausted is always called first, so one does.
    private fun consume(s: AuthorityState, key: String) { s.rates[key]?.let { it.count += 1 } }

    // The device tag is the first 10 characters of a MAC over the device id. Audit lines can thus
    // be matched per device without holding its id. The identifier itself is never logged.
    public fun discover(token: String, channel: OtpChannel, identifier: String): Result<UserId?> = communications {
        store.transaction { s ->
            val actor = resolve(s, token)
            val device = Base64.getUrlEncoder().withoutPadding().encodeToString(
                ContentProtection.mac(s.pepper, "discovery-audit\u0000${actor.deviceId.value}".encodeToByteArray()),
            ).take(10)
            val keys = listOf(
                "discovery:${actor.deviceId.value}" to DISCOVERY_PER_DEVICE_HOUR,
                "discovery-account:${actor.userId.value}" to DISCOVERY_PER_ACCOUNT_HOUR,
                "discovery-miss:${actor.userId.value}" to DISCOVERY_MISSES_PER_ACCOUNT_HOUR,
            )
            // All three limits are checked before any of them is used up, so a rejected call
            // counts against none of them.
            keys.forEach { (key, limit) ->
                if (exhausted(s, key, limit)) {
                    audit("SAATVA_DISCOVERY channel=${channel.name} outcome=RATE_LIMITED device=$device")
                    fail(CommunicationsFailure.RATE_LIMITED)
                }
            }
            // Each search uses up the per-device and per-account windows, whatever its result.
            consume(s, keys[0].first); consume(s, keys[1].first)
            val digest = lookup(s, channel, identifier)
            // For a mobile with no account entry, the search falls back to a single holder of a
            // verified or confirmed mobile. Two or more holders give no match.
            val target = when (channel) {
                OtpChannel.MOBILE -> s.accounts[digest]
                    ?: mobileHolders(s, digest).singleOrNull()?.let(::UserId)
                OtpChannel.EMAIL -> s.accounts[digest]
            }
            val visible = target?.takeIf { it.value in s.discoverable }
            // A hidden account counts as a miss the same as an unknown one, so an account gets at
            // most 10 misses per hour either way.
            if (visible == null) consume(s, keys[2].first)
            audit("SAATVA_DISCOVERY channel=${channel.name} outcome=${if (visible == null) "NOT_FOUND" else "FOUND"} device=$device")
            visible
        }
    }

    public companion object {
        /**
         * Each statement is a versioned label, the challenge id and the base64 nonce, separated by
         * NUL. The device signs these bytes, and different labels keep a signature for one flow
         * from matching another.
         */
        public fun registrationStatement(challenge: BootstrapChallenge): ByteArray =
            ("saatva-device-bootstrap-v1\u0000${challenge.id}\u0000" + Base64.getEncoder().encodeToString(challenge.nonce)).encodeToByteArray()

        public fun oidcStatement(challenge: OidcChallenge): ByteArray =
            ("saatva-oidc-device-bootstrap-v1\u0000${challenge.id}\u0000" + Base64.getEncoder().encodeToString(challenge.nonce)).encodeToByteArray()

        /**
         * The ID token's nonce must equal this value: SHA-256 over a separately labelled id and
         * nonce, in unpadded base64url.
         */
        public fun oidcNonce(challenge: OidcChallenge): String = Base64.getUrlEncoder().withoutPadding().encodeToString(
            MessageDigest.getInstance("SHA-256").digest(
                ("saatva-oidc-nonce-v1\u0000${challenge.id}\u0000" + Base64.getEncoder().encodeToString(challenge.nonce)).encodeToByteArray(),
            ),
        )

        public fun developmentStatement(challenge: DevelopmentChallenge): ByteArray =
            ("saatva-unverified-development-possession-v1\u0000${challenge.id}\u0000" + Base64.getEncoder().encodeToString(challenge.nonce)).encodeToByteArray()
    }
}

/** Maps failures of an authority operation to communications failures; cancellation is rethrown. */
private inline fun <T> communications(block: () -> T): Result<T> = try {
    // CancellationException is caught first so that cancellation propagates instead of becoming a
    // Result. require failures map to INVALID_INPUT, and any other exception, such as
    // IllegalStateException or an addExact overflow, maps to STORAGE_FAILURE. Because the function
    // is inline, suspend calls inside the block work from suspend callers.
    Result.success(block())
} catch (exception: CancellationException) {
    throw exception
} catch (exception: CommunicationsException) {
    Result.failure(exception)
} catch (exception: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (exception: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}

/**
 * Hourly limits for discover, per account, per device and for account misses; each applies to a
 * window that starts at its first use.
 */
const val DISCOVERY_PER_ACCOUNT_HOUR = 60
const val DISCOVERY_PER_DEVICE_HOUR = 30
const val DISCOVERY_MISSES_PER_ACCOUNT_HOUR = 10

/**
 * Maps failures exactly as communications does, for use outside this class.
 */
inline fun <T> coreResultSync(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (cancellation: CancellationException) {
    throw cancellation
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}

/**
 * The same mapping for a suspend block; cancellation is again rethrown instead of wrapped.
 */
suspend inline fun <T> coreResult(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (cancellation: CancellationException) {
    throw cancellation
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}
