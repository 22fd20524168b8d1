/*
 * Declares a proxy contract for minimized cognitive requests with retention/training flags.
 */
package com.daldato.shared.services

interface EnhancedPrivacyProxy {
    suspend fun processMinimized(request: CognitiveRequest): CognitiveOutput

    val zeroRetention: Boolean

    val noTraining: Boolean
}
