/*
 * Orders devices so the local user's devices come before all others.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device

class OwnUserFirst(private val local: Device) : Comparator<Device> {
    /**
     * Keys are 0 for the local user and 1 otherwise; devices in the same group compare equal.
     */
    override fun compare(first: Device, second: Device): Int = compareValues(
        if (first.userId != local.userId) 1 else 0,
        if (second.userId != local.userId) 1 else 0,
    )
}
