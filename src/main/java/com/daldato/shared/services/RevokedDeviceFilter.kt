/*
 * Predicate over token map entries that matches every token bound to the given device. The key is
 * ignored.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

private class RevokedDeviceFilter(
    private val target: DeviceId,
) : (Map.Entry<String, AuthorityToken>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, AuthorityToken>): Boolean {
                return entry.value.device == target
            }
}
