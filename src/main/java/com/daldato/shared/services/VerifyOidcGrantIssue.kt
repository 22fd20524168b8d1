/*
 * Completes an OIDC challenge already claimed by VerifyOidcChallengeClaim and still unexpired. It
 * maps the identity's provider to an existing or new user id, binds the verified email to that
 * user, deletes the challenge and issues a device credential from the challenge's installation and
 * key.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.UserId
import java.util.UUID

internal class VerifyOidcGrantIssue(
    val challengeId: String,
    val authority: IdentityAuthority,
    val identity: OidcIdentity,
) : (AuthorityState) -> DeviceCredential {
    override fun invoke(s: AuthorityState): DeviceCredential {
        val challenge = s.oidcChallenges[challengeId] ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        if (!challenge.inProgress || challenge.public.expiresAt <= authority.now()) {
            authority.fail(CommunicationsFailure.CHALLENGE_EXPIRED)
        }
        val provider = authority.providerLookup(s, identity)
        // A provider seen for the first time gets a fresh random UUID user id, and later logins
        // through the same provider resolve to that same user.
        val userId = s.accounts.getOrPut(provider) { UserId(UUID.randomUUID().toString()) }
        val set = s.contacts.getOrPut(userId.value) { AuthorityContacts() }
        if (set.provider != null && set.provider != provider) authority.fail(CommunicationsFailure.NOT_AUTHORIZED)
        set.provider = provider

        val emailHandle = try {
            authority.lookup(s, OtpChannel.EMAIL, identity.email)
        } catch (_: IllegalArgumentException) {
            authority.fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        }
        // An email handle already mapped to a different user is refused.
        s.accounts[emailHandle]?.let {
            if (it != userId) authority.fail(CommunicationsFailure.NOT_AUTHORIZED)
        }
        // Drop the old email mapping if it still points at this user
        set.email?.let { previous ->
            if (previous != emailHandle && s.accounts[previous] == userId) s.accounts.remove(previous)
        }
        s.accounts[emailHandle] = userId
        set.email = emailHandle
        set.pendingEmail = null
        set.emailState = null
        set.verifiedEmail = identity.email
        set.emailSource = "GOOGLE_OIDC"
        s.oidcChallenges.remove(challengeId)
        return authority.issueCredential(s, userId, challenge.installation, challenge.key)
    }
}
