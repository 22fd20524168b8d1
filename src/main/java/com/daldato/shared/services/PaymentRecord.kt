/*
 * Serializable record tying a payment request to its provider, intent and state; it starts PENDING
 * with no transaction reference.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class PaymentRecord(
    val id: String,
    val provider: String,
    val request: PaymentRequest,
    val intent: PaymentIntent,
    val state: PaymentState = PaymentState.PENDING,
    val transactionReference: String? = null,
)
