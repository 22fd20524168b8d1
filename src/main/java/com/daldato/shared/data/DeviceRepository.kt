/*
 * Suspend contract for devices keyed by DeviceId, with separate queries for active devices and for
 * all devices, each outcome wrapped in Result.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId

interface DeviceRepository {
  suspend fun insert(device: Device): Result<Device>
  suspend fun update(device: Device): Result<Device>
  suspend fun delete(id: DeviceId): Result<Unit>
  suspend fun getById(id: DeviceId): Result<Device?>
  suspend fun getActive(): Result<List<Device>>
  suspend fun getAllDevices(): Result<List<Device>>
}
