/*
 * Serializable delta record that tags an entity id with its kind, originating device and numeric
 * clock, and carries raw payload bytes with a signature.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class DeltaOperation(val id: String, val origin: DeviceId, val clock: Long,
    val kind: DeltaKind, val entityId: String, val payload: ByteArray, val signature: ByteArray) {
    /**
     * Keeps the payload and signature bytes out of logs and string output.
     */
    override fun toString(): String = "DeltaOperation(redacted)" // hides all field values, including payload bytes
}
