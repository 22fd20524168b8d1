/*
 * Serializable labels naming which kind of entity or action a delta concerns.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes enum constants by name by default, so renaming one changes the
 * encoded form.
 */
@Serializable enum class DeltaKind { CONVERSATION, MESSAGE, CONTACT, DELIVERY, EXPIRY, DEVICE, DELETE_MESSAGE, BLOCK_USER, SELF_MESSAGE, DELETION_STATE }
