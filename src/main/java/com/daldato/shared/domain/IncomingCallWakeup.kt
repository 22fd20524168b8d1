/*
 * Contract for sending a wake hint to a device, reporting failure through Result.
 */
package com.daldato.shared.domain

interface IncomingCallWakeup {
    suspend fun notify(device: DeviceId, hint: IncomingCallWakeHint): Result<Unit>
}
