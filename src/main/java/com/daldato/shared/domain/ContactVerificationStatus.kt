/*
 * Seven serializable contact verification states, encoded by name, so renaming a constant changes
 * its serialized form.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ContactVerificationStatus {
    REQUIRED,
    NOT_PROVIDED,
    PENDING,
    VERIFIED,
    FAILED,
    EXPIRED,
    USER_CONFIRMED
}
