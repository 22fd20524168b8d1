package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Opaque identifier for a user device; [generate] creates a random one.
 */
@Serializable
public data class DeviceId(public val value: String) {
    public companion object {
        /**
         * Random version 4 UUID in its 36-character hyphenated text form.
         */
        public fun generate(): DeviceId = DeviceId(UUID.randomUUID().toString())
    }
}
