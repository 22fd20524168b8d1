/*
 * Payment states. reconcile only lets PENDING change to another state.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentState { PENDING, SUCCESS, FAILURE, CANCELLED }
