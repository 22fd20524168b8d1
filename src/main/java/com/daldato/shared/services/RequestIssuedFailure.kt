/*
 * Marks a contact verification as FAILED when issuing its code did not succeed. It touches only
 * the channel named in the request.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.OtpChannel

internal class RequestIssuedFailure(
    private val owner: DeviceSession,
    private val request: BootstrapOtpRequest,
    private val hashed: String,
) : (AuthorityState) -> Unit {
    override fun invoke(s: AuthorityState) {
                // checkNotNull throws IllegalStateException when the owner has no contacts entry.
                val contacts = checkNotNull(s.contacts[owner.userId.value])
                // The hashed identifier must still be the pending one. Otherwise a newer pending
                // contact keeps its state.
                if (request.channel == OtpChannel.EMAIL && contacts.pendingEmail == hashed) {
                    contacts.emailState = ContactVerificationStatus.FAILED
                }
                if (request.channel == OtpChannel.MOBILE && contacts.pendingMobile == hashed) {
                    contacts.mobileState = ContactVerificationStatus.FAILED
                }
            }
}
