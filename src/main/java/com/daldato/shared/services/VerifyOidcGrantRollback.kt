/*
 * Clears a claimed challenge's in-progress flag so it can be claimed again, keeping its attempt
 * count; unknown ids are ignored.
 */
package com.daldato.shared.services

internal class VerifyOidcGrantRollback(
    val challengeId: String,
) : (AuthorityState) -> Unit {
    override fun invoke(s: AuthorityState) {
        s.oidcChallenges[challengeId]?.inProgress = false
    }
}
