/*
 * Throws IllegalArgumentException unless the session is not a development one, has a verified
 * account with a positive otpVerifiedAt, and belongs to the given device.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession

object ProductionSessionPolicy {
    fun require(session: DeviceSession, device: DeviceId) {
        require(!session.development) { "Development session rejected" }
        require(session.contacts.accountVerified && session.otpVerifiedAt > 0) {
            "Unverified session rejected"
        }
        require(session.deviceId == device)
    }
}
