/*
 * Writes a device-to-role entry as "value:role", using the key's value and the role's string form.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ParticipantRole

private object FingerprintEntryFormatter : (Map.Entry<DeviceId, ParticipantRole>) -> CharSequence {
    override fun invoke(entry: Map.Entry<DeviceId, ParticipantRole>) = "${entry.key.value}:${entry.value}"
}
