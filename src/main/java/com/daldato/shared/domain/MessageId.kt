package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * One logical message identity; new ones are generated as random UUIDs.
 */
@Serializable
data class MessageId(val value: String) {
    companion object {
        /**
         * Stored as the 36-character hyphenated text of a random version 4 UUID.
         */
        fun generate(): MessageId = MessageId(UUID.randomUUID().toString())
    }
}
