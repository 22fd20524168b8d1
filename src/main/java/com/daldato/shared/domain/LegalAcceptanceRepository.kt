/*
 * Suspending access to past legal acceptances, with failure carried in Result.
 */
package com.daldato.shared.domain

interface LegalAcceptanceRepository {
    suspend fun history(): Result<List<LegalAcceptance>>
}
