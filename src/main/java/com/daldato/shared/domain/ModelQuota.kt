/*
 * Serializable record of remaining free messages, an entitlement and an optional expiry.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelQuota(
    val remainingFreeUserMessages: Int,
    val entitlement: ModelEntitlement,
    val entitlementExpiresAt: Long? = null,
) {
    /**
     * True only when the count equals Int.MAX_VALUE, the UNLIMITED sentinel; any smaller count,
     * such as 100, is finite.
     */
    val unlimited: Boolean get() = remainingFreeUserMessages == Int.MAX_VALUE
    companion object {
        const val UNLIMITED = Int.MAX_VALUE
    }
}
