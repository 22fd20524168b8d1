/*
 * Holds a serializable token paired with a DeviceSession for one device.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
internal class DeviceCredential(val token: String, val session: DeviceSession) {
    /**
     * Keeps the token and session out of any string output.
     */
    override fun toString(): String = "DeviceCredential(redacted)"
}
