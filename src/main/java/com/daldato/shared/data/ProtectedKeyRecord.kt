/*
 * Serializable, immutable record carrying a typed state value with its version, slot, kind,
 * context and sending device.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
internal data class ProtectedKeyRecord<out T>(
    val version: Int,
    val slot: Long,
    val kind: String,
    val context: String,
    val sender: DeviceId,
    val state: T,
) {
    /**
     * Prints no field values, whatever the record holds.
     */
    override fun toString(): String = "ProtectedKeyRecord(redacted)"
}
