/*
 * Turns a typed phone number or email address into a discovery call through the injected add
 * function and maps the result to a screen outcome. resolve trims the input and picks the email
 * channel when the input contains '@'; otherwise it normalizes the input as a mobile number. Input
 * that fails validation is rejected before add is called. A non-null contact becomes Registered,
 * null becomes NotRegistered, and a failure becomes Failed with text from failureMessage.
 * addByIdentifier reuses resolve and reduces its outcome to a ContactRequestResult.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.DiscoveredContact
import com.daldato.shared.domain.DiscoveryException
import com.daldato.shared.domain.DiscoveryFailure
import com.daldato.shared.domain.OtpChannel
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.VerificationInput

// The [ContactLookup] for "new chat by phone or email".
// [add] is the discovery call; [DiscoveryOutcome] turns it into the screen's status line.
class DiscoveryContactLookup(
    private val add: suspend (channel: OtpChannel, identifier: String, displayName: String) -> Result<DiscoveredContact?>,
) : ContactLookup {

    suspend fun resolve(input: String): DiscoveryOutcome {
        val rawInput = input.trim()
        val channel: OtpChannel
        val identifier: String
        val displayName: String
        // Any '@' sends the input down the email path, so "name@" fails validation instead of
        // being tried as a phone number.
        if ('@' in rawInput) {
            // Reject malformed addresses before calling discovery.
            if (!VerificationInput.isValidEmail(rawInput)) {
                return DiscoveryOutcome.Failed(Strings.discovery_invalid_identifier)
            }
            channel = OtpChannel.EMAIL
            identifier = rawInput
            displayName = rawInput
        } else {
            val e164 = VerificationInput.discoveryMobile(rawInput)
                ?: return DiscoveryOutcome.Failed(Strings.discovery_invalid_identifier)
            channel = OtpChannel.MOBILE
            identifier = e164
            // For example, "+919876543210" is displayed as "+91 98765 43210".
            displayName = displayNumber(e164)
        }
        // The same displayName is passed to add and carried into Registered.
        return add(channel, identifier, displayName)
            .fold(
                onSuccess = { contact ->
                    contact?.let { DiscoveryOutcome.Registered(it.conversation, it.user, displayName) }
                        ?: DiscoveryOutcome.NotRegistered
                },
                onFailure = { DiscoveryOutcome.Failed(failureMessage(it)) },
            )
    }

    /**
     * The Registered contact details are dropped; only which outcome occurred matters here.
     */
    override suspend fun addByIdentifier(identifier: String): ContactRequestResult =
        when (val outcome = resolve(identifier)) {
            is DiscoveryOutcome.Registered -> ContactRequestResult.Done
            DiscoveryOutcome.NotRegistered -> ContactRequestResult.NotFound
            is DiscoveryOutcome.Failed -> ContactRequestResult.Unavailable(outcome.message)
        }

    companion object {
        /** Groups a 13-character "+91" number as "+91 XXXXX XXXXX"; other numbers are returned unchanged. */
        fun displayNumber(e164: String): String =
            if (e164.startsWith("+91") && e164.length == 13) {
                "+91 ${e164.substring(3, 8)} ${e164.substring(8)}"
            } else {
                e164
            }

        /**
         * An error that is not a DiscoveryException has a null failure and falls into the
         * unavailable message.
         */
        fun failureMessage(error: Throwable): String = when ((error as? DiscoveryException)?.failure) {
            DiscoveryFailure.RATE_LIMITED -> Strings.discovery_rate_limited
            DiscoveryFailure.NETWORK -> Strings.email_auth_network
            DiscoveryFailure.OWN_ACCOUNT -> Strings.discovery_own_number
            DiscoveryFailure.UNAVAILABLE, null -> Strings.discovery_unavailable
        }
    }
}
