/*
 * Serializable snapshot of a call between two devices: its state, creation time, sequence
 * counters, optional room and video flag.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class SignallingCall(
    val id: String,
    val caller: DeviceId,
    val callee: DeviceId,
    val state: SignallingState,
    val createdAt: Long,
    val localSequence: Long = 0,
    val remoteSequence: Long = -1,
    val room: String? = null,
    val video: Boolean = false,
) {
    /**
     * Always false and, lacking a backing field, never serialized.
     */
    val mediaEncryptionAssessed: Boolean
        get() = false
}
