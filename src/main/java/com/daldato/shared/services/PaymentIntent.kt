package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Payment session details: the provider's reference, the URI to hand off to
 * and the expiry time.
 */
@Serializable
data class PaymentIntent(
    val providerReference: String,
    val handoffUri: String,
    val expiresAt: Long,
)
