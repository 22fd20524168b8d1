/*
 * Enumerates eleven serializable failure reasons; renaming one changes its serialized form and
 * ModelException's message.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ModelFailure {
    UNAVAILABLE, INVALID_REQUEST, ALLOWANCE_EXHAUSTED, TIMEOUT,
    PROVIDER_FAILURE, CAPACITY, UNSAFE_PROVIDER, AUTHENTICATION_FAILED,
    ALREADY_PROCESSED, IN_PROGRESS, RETRY_EXHAUSTED
}
