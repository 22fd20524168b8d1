/*
 * Authenticates the token, loads the group call with that same token, and admits only a device
 * listed among the members of a call that has not ended. It then mints a lease whose username is
 * an expiry time in seconds plus a random UUID, with a credential derived from the secret and that
 * username. Configuration is checked once when the service is constructed.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.util.UUID
import java.util.concurrent.CancellationException

/** Issues ephemeral TURN credentials after re-authenticating and authorizing the call participant. */
open class TurnCredentialService(
    private val authority: IdentityAuthority,
    private val groups: GroupCallAdmissionService,
    private val urls: List<String>,
    private val secret: () -> ByteArray?,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val lifetimeSeconds: Int = 600,
) {
    init {
        // Construction fails unless the lifetime is between one and thirty minutes and every URL
        // uses a TURN or STUN scheme.
        require(lifetimeSeconds in 60..1800 && urls.all {
            it.startsWith("turn:") || it.startsWith("turns:") ||
                it.startsWith("stun:") || it.startsWith("stuns:")
        })
        IceServer(urls, "configuration-validation", "configuration-validation")
    }

    fun issue(token: String, callId: String): Result<TurnLease> = runSuspendCatching {
        val session = authority.authenticate(token).getOrThrow()
        val call = groups.get(token, callId).getOrThrow()
        if (call.ended || call.members.none { it.deviceId == session.deviceId }) {
            throw CommunicationsException(CommunicationsFailure.NOT_AUTHORIZED)
        }
        val protectedSecret = secret()
            ?: throw CommunicationsException(CommunicationsFailure.TURN_UNAVAILABLE)
        try {
            // Expiry is in epoch seconds: 1_700_000_000_123 ms becomes 1_700_000_000 + 600 =
            // 1_700_000_600. addExact throws on overflow instead of wrapping.
            val expiry = Math.addExact(now() / 1_000L, lifetimeSeconds.toLong())
            val username = "$expiry:${UUID.randomUUID()}"
            TurnLease(urls, username, ContentProtection.coturnRestPassword(protectedSecret, username), Math.multiplyExact(expiry, 1_000L))
        } finally {
            // This runs whether or not derivation throws, so the secret bytes are wiped on both
            // success and failure.
            protectedSecret.fill(0)
        }
    }
}

