/*
 * Serializable record of the physical install, its active slot, and the account runtime profiles
 * it holds.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable internal data class RuntimeProfileIndex(
    val physicalInstall: String,
    val activeSlot: String,
    val profiles: List<AccountRuntimeProfile>,
)
