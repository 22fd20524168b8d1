/*
 * Derives per-account database file names and secure-storage namespace names from a slot, keeping
 * unsuffixed names for the legacy slot.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class AccountRuntimeProfile(val slot: String, val userId: UserId? = null, val verifiedEmail: String? = null) {
    /**
     * Any slot other than legacy must be exactly 32 lowercase hex characters; anything else throws
     * IllegalArgumentException at construction.
     */
    init { require(slot == LEGACY || slot.matches(Regex("[a-f0-9]{32}"))) }
    val databaseName: String get() = if (slot == LEGACY) "saatva.db" else "saatva-$slot.db"
    fun secureNamespace(kind: String): String {
        require(kind in setOf("installation", "native", "credential", "keys", "services"))
        return if (slot == LEGACY) "release-$kind" else "release-$slot-$kind"
    }

    companion object {
        const val LEGACY = "legacy"
    }
}
