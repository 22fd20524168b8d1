/*
 * Contract for a device-linking UI: a Flow of Long change signals, read-only queries about
 * candidate devices and pending requests, and suspend actions returning Boolean, with decline()
 * non-suspending.
 */
package com.daldato.ui.settings

import kotlinx.coroutines.flow.Flow

interface DeviceLinkingUi {
    val changes: Flow<Long>
    suspend fun candidates(): List<com.daldato.shared.domain.DeviceId>?
    fun awaitingCode(): List<com.daldato.shared.domain.DeviceId>
    fun hasRequest(): Boolean
    fun approvedCode(): String?

    suspend fun invite(device: com.daldato.shared.domain.DeviceId): Boolean
    suspend fun confirm(device: com.daldato.shared.domain.DeviceId, code: String): Boolean
    suspend fun approve(): Boolean
    fun decline()
}
