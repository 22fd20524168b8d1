/*
 * Reserves a stored OIDC challenge for one verification: it rejects missing, expired, busy or
 * over-used challenges, then counts the attempt, flags the challenge in progress and returns a
 * copy.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure

internal class VerifyOidcChallengeClaim(
    val challengeId: String,
    val authority: IdentityAuthority,
) : (AuthorityState) -> AuthorityOidcChallenge {
    override fun invoke(s: AuthorityState): AuthorityOidcChallenge {
        val challenge = s.oidcChallenges[challengeId] ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        if (challenge.public.expiresAt <= authority.now()) authority.fail(CommunicationsFailure.CHALLENGE_EXPIRED)
        if (challenge.inProgress) authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        // The cap is checked before the increment, so starting from zero, three claims pass and
        // the fourth fails.
        if (challenge.attempts >= 3) authority.fail(CommunicationsFailure.TOO_MANY_ATTEMPTS)
        challenge.attempts += 1
        challenge.inProgress = true
        return challenge.copy(key = challenge.key.copyOf())
    }
}
