/*
 * Serializable pair of a window start value and a mutable count.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Changing count in place also changes equals and hashCode results.
 */
@Serializable
data class RateWindow(val startedAt: Long, var count: Int)
