/*
 * Serializable wrapper for a contact identifier string, with a factory for new random IDs.
 */
package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/** Contact identifier */
@Serializable
public data class ContactId(val value: String) {
    public companion object {
        /**
         * Random UUID text makes duplicate IDs very unlikely.
         */
        public fun generate(): ContactId = ContactId(value = UUID.randomUUID().toString())
    }
}
