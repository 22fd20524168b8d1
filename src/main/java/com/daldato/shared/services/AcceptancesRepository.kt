package com.daldato.shared.services

import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAcceptanceRepository

internal class AcceptancesRepository(
    private val service: OnboardingService,
) : LegalAcceptanceRepository {
    /**
     * Reads only the current principal's own history.
     */
    override suspend fun history(): Result<List<LegalAcceptance>> = onboardingResult {
        service.history(service.principal().userId)
    }
}
