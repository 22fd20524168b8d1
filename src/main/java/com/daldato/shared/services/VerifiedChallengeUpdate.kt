/*
 * Completes a verified challenge and binds the verified identifier to an account. It needs the
 * attempt opened by PendingChallenge. It then updates that account's contacts, deletes the
 * challenge and issues a device credential from the challenge's installation and key. Every
 * rejection goes through authority.fail, which never returns.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.UserId
import java.util.UUID

internal class VerifiedChallengeUpdate(
    private val request: BootstrapVerification,
    private val authority: IdentityAuthority,
    private val verified: VerifiedIdentifier,
) : (AuthorityState) -> DeviceCredential {
    override fun invoke(s: AuthorityState): DeviceCredential {
                val challenge = s.challenges[request.challengeId]
                    ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
                // Only PendingChallenge sets inProgress. A completion without a counted attempt,
                // or one after ExpireChallenge cleared the flag, is reported as expired.
                if (!challenge.inProgress || challenge.public.expiresAt <= authority.now()) authority.fail(
                    CommunicationsFailure.CHALLENGE_EXPIRED
                )
                // The identifier is hashed again through authority.lookup and must equal the
                // challenge's lookup on the same channel.
                if (verified.channel != challenge.public.channel || authority.lookup(
                        s,
                        verified.channel,
                        verified.identifier
                    ) != challenge.lookup
                ) authority.fail(CommunicationsFailure.AUTHENTICATION_FAILED)

                // A challenge with no bound user takes the account that already owns the lookup,
                // or a new random UserId stored under it.
                val user = challenge.user
                    ?: s.accounts.getOrPut(challenge.lookup) { UserId(UUID.randomUUID().toString()) }
                // Only a challenge with a bound user can trip this, when its lookup already
                // belongs to another account.
                if (s.accounts[challenge.lookup] != null && s.accounts[challenge.lookup] != user) authority.fail(
                    CommunicationsFailure.NOT_AUTHORIZED
                )
                val contacts = s.contacts.getOrPut(user.value) { AuthorityContacts() }
                // For a challenge with a bound user, the lookup must still be the pending
                // identifier of its channel.
                if (challenge.user != null && if (challenge.public.channel == OtpChannel.EMAIL) contacts.pendingEmail != challenge.lookup else contacts.pendingMobile != challenge.lookup) authority.fail(
                    CommunicationsFailure.CHALLENGE_INVALID
                )

                val previous =
                    if (challenge.public.channel == OtpChannel.MOBILE) contacts.mobile else contacts.email
                // Replacing a confirmed identifier frees the old one. For example, moving email
                // from a to b removes a from accounts and maps b to the user.
                if (previous != null && previous != challenge.lookup) s.accounts -= previous
                s.accounts[challenge.lookup] = user
                if (challenge.public.channel == OtpChannel.MOBILE) {
                    contacts.mobile = challenge.lookup
                    contacts.pendingMobile = null
                    contacts.mobileState = null
                    // The mobile branch also clears confirmedMobile. The email branch leaves
                    // verifiedEmail in place.
                    contacts.confirmedMobile = null
                } else {
                    contacts.email = challenge.lookup
                    contacts.pendingEmail = null
                    contacts.emailState = null
                }
                // Only email challenges without a bound user record the verified address, and
                // never over a GOOGLE_OIDC source.
                if (challenge.public.channel == OtpChannel.EMAIL && challenge.user == null && contacts.emailSource != "GOOGLE_OIDC") {
                    contacts.verifiedEmail = verified.identifier
                    contacts.emailSource = "EMAIL_OTP"
                }
                if (contacts.mobile == null && contacts.email == null && contacts.provider == null) authority.fail(
                    CommunicationsFailure.AUTHENTICATION_FAILED
                )
                // The challenge is removed before issuing, so the same challenge cannot yield a
                // second credential.
                s.challenges -= request.challengeId
                return authority.issueCredential(s, user, challenge.installation, challenge.key)
            }
}
