package com.daldato.shared.services

import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.VerifiedAccountSession
import com.squareup.sqldelight.TransactionWithoutReturn

internal class SaveBasicIdentityTransaction(
    private val service: OnboardingService,
    private val session: VerifiedAccountSession,
    private val displayName: String,
    private val language: LanguageCode,
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // All three writes share one transaction and succeed or fail together.
        service.q.startOnboarding(
            session.userId.value,
            session.deviceId.value,
            session.otpVerifiedAt.toEpochMilliseconds(),
        )
        // The name is stored trimmed, and the language by enum ordinal, so reordering LanguageCode
        // would change what stored rows mean.
        service.q.saveBasicIdentity(displayName.trim(), language.ordinal.toLong(), service.now(), session.userId.value)
        service.q.markOnboardingProfile(service.now(), session.userId.value, session.deviceId.value)
    }
}
