/*
 * Declares what a device does against the relay: publishing and claiming prekey blobs, submitting
 * and receiving encrypted wire bytes, acknowledging them by id and polling delivery status.
 */
package com.daldato.shared.messaging

import com.daldato.shared.domain.DeviceId
import java.io.IOException

/** Public operation surface exposed by a device to the zero-knowledge relay. */
interface EncryptedTransport {
    val device: DeviceId

    suspend fun publish(publication: ByteArray)

    /**
     * The default throws, so implementations that do not count prekeys need no override.
     */
    @Throws(IOException::class)
    suspend fun preKeyCount(): Int = throw UnsupportedOperationException(
        "Prekey availability unavailable",
    )

    suspend fun claimPreKey(recipient: DeviceId): ByteArray

    suspend fun submit(wire: ByteArray): RelayStatus

    suspend fun receive(): List<ByteArray>

    suspend fun acknowledge(id: String)

    suspend fun status(id: String): RelayStatus
}
