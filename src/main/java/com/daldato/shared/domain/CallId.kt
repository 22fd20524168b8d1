package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Unique identifier for a call (UUID).
 */
@Serializable
data class CallId(val value: String) {
    companion object {
        /**
         * Random version 4 UUID; the constructor itself accepts any string unchecked.
         */
        fun generate() = CallId(java.util.UUID.randomUUID().toString())
    }
}
