/*
 * Serializable payment request holding a whole-number amount in paise, the payee VPA and an
 * optional note.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class PaymentRequest(
    val amountPaise: Long,
    val payeeVpa: String,
    val note: String? = null,
)
