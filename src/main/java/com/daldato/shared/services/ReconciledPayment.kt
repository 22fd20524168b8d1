/*
 * Holds a payment state together with a transaction reference that may be null.
 */
package com.daldato.shared.services

data class ReconciledPayment(
    val state: PaymentState,
    val transactionReference: String?,
)
