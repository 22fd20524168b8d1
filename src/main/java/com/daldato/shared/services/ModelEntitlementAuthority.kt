/*
 * Resolves an account's model entitlement at a given time, paired with a nullable Long.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.UserId

fun interface ModelEntitlementAuthority {
    fun current(account: UserId, now: Long): Pair<ModelEntitlement, Long?>
}
