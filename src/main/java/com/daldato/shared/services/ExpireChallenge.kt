/*
 * Releases a challenge after a verification attempt ends and records the outcome on its owner's
 * contacts. The result is null when the challenge, its user or that user's contacts are missing.
 * It is Unit once the status step is reached.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.OtpChannel

internal class ExpireChallenge(
    private val request: BootstrapVerification,
    private val authority: IdentityAuthority,
) : (AuthorityState) -> Unit? {
    override fun invoke(s: AuthorityState): Unit? {
                val challenge = s.challenges[request.challengeId] ?: return null
                // This is cleared before the user check, so even a challenge with no bound user
                // stops blocking PendingChallenge, which rejects challenges still in progress.
                challenge.inProgress = false
                return challenge.user?.let { user ->
                    val contacts = s.contacts[user.value] ?: return@let null
                    // The status is EXPIRED once now reaches expiresAt, with equality counting as
                    // expired. Otherwise it is FAILED.
                    val status =
                        if (challenge.public.expiresAt <= authority.now()) {
                            ContactVerificationStatus.EXPIRED
                        } else {
                            ContactVerificationStatus.FAILED
                        }
                    // The state is written only while the pending identifier still equals this
                    // challenge's lookup, so a contact replaced since issue keeps its own state.
                    if (challenge.public.channel == OtpChannel.EMAIL && contacts.pendingEmail == challenge.lookup) contacts.emailState =
                        status
                    if (challenge.public.channel == OtpChannel.MOBILE && contacts.pendingMobile == challenge.lookup) contacts.mobileState =
                        status
                }
            }
}
