/*
 * Holds a serializable revocation outcome: a success flag, an optional revoked device id and
 * optional error text.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable data class RevocationResult(val success: Boolean, val revokedDeviceId: DeviceId?, val error:String?)
