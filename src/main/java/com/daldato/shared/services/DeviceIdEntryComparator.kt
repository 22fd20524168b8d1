/*
 * Sorts map entries by their device ID's value in ascending order and ignores the entry values.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

import java.util.Comparator

private class DeviceIdEntryComparator<T> : Comparator<Map.Entry<DeviceId, T>> {
    override fun compare(
        a: Map.Entry<DeviceId, T>,
        b: Map.Entry<DeviceId, T>,
    ) = compareValues(a.key.value, b.key.value)
}
