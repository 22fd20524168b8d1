/*
 * Payment backend contract: idempotent intent creation, then reconciliation by provider reference.
 */
package com.daldato.shared.services

interface PaymentProvider {
    val id: String
    suspend fun create(request: PaymentRequest, idempotencyKey: String): PaymentIntent
    suspend fun reconcile(providerReference: String): ReconciledPayment
}
