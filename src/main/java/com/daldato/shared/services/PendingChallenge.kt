/*
 * Admits one verification attempt on a challenge. It rejects missing, expired or busy challenges,
 * then counts the attempt and marks the challenge in progress. It stays in progress until
 * ExpireChallenge clears it or VerifiedChallengeUpdate removes it.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CommunicationsFailure

internal class PendingChallenge(
    private val request: BootstrapVerification,
    private val authority: IdentityAuthority,
) : (AuthorityState) -> AuthorityChallenge {
    override fun invoke(s: AuthorityState): AuthorityChallenge {
                val challenge = s.challenges[request.challengeId]
                    ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
                if (challenge.public.expiresAt <= authority.now()) authority.fail(
                    CommunicationsFailure.CHALLENGE_EXPIRED
                )
                if (challenge.inProgress) authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
                // This runs after the expiry check, so an expired challenge reports
                // CHALLENGE_EXPIRED. At 4 attempts it passes and leaves 5, and the next call
                // fails.
                if (challenge.attempts >= 5) authority.fail(CommunicationsFailure.TOO_MANY_ATTEMPTS)
                challenge.attempts += 1
                challenge.inProgress = true
                // The key gets its own copy, so changes to the returned key cannot reach the
                // stored challenge.
                return challenge.copy(key = challenge.key.copyOf())
            }
}
