package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Delivery state of a dispatched deletion.
 */
@Serializable
public enum class DeletionDelivery { QUEUED, DELIVERED, APPLIED, REJECTED }
