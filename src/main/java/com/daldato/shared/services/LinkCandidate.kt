/*
 * Wraps the device proposed for linking, identified only by its id.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

data class LinkCandidate(val deviceId: DeviceId)
