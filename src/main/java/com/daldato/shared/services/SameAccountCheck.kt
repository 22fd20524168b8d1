/*
 * Decides whether two devices count as the same account.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

internal class SameAccountCheck(
    private val sender: DeviceId,
    private val recipient: DeviceId,
    private val authority: IdentityAuthority,
) : (AuthorityState) -> Boolean {
    override fun invoke(s: AuthorityState): Boolean {
                val first = s.devices[sender.value]
                val second = s.devices[recipient.value]
                // This is true only when both devices exist, neither is revoked, they share a user
                // and both match the authority's development mode. Passing one device as both
                // sender and recipient reduces to that device's own checks.
                return first != null &&
                    second != null &&
                    !first.revoked &&
                    !second.revoked &&
                    first.user == second.user &&
                    first.development == authority.developmentOnly &&
                    second.development == authority.developmentOnly
            }
}
