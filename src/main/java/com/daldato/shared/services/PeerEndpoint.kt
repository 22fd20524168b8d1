/*
 * Pairs a user and device with that device's identity public key.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId

class PeerEndpoint(val userId: UserId, val deviceId: DeviceId, val identityPublicKey: ByteArray)
