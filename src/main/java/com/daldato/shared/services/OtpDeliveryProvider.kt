package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode

/**
 * Shared Kotlin domain port for one-time-code identity providers.
 */
interface OtpDeliveryProvider {
    /**
     * Issues a one-time challenge to [destination] using [channel].
     */
    suspend fun issue(
        channel: OtpChannel,
        destination: String,
    ): ProviderOtpChallenge

    /**
     * Verifies the user-entered [code] against [providerChallenge].
     */
    @Throws(CommunicationsException::class)
    suspend fun verify(
        providerChallenge: String,
        code: OtpCode,
    ): VerifiedIdentifier
}
