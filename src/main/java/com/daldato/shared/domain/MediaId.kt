/*
 * Serializable wrapper around a media id string, where generate() fills the value from a random
 * UUID's text.
 */
package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class MediaId(val value: String) {
    companion object {
        fun generate(): MediaId = MediaId(UUID.randomUUID().toString())
    }
}
