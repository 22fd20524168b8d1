/*
 * Sends relay requests over one WebSocket session and turns the binary replies into typed results.
 * Each public method picks an operation code and payload and calls exchange, which holds a mutex
 * so only one request is in flight and the next incoming frame answers it. Any failure other than
 * an empty pre-key claim sets a flag after which every call fails at once. Replies must start with
 * a success byte, which is stripped before decoding.
 */
package com.daldato.shared.messaging

import com.daldato.shared.domain.DeviceId
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.Frame
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.util.concurrent.CancellationException

internal class WebSocketEncryptedTransport(
    override val device: DeviceId,
    private val session: DefaultClientWebSocketSession
) : EncryptedTransport {

    /**
     * Serializes exchanges so a reply frame is never read by the wrong caller.
     */
    private val mutex = Mutex()
    /**
     * Never cleared once set, so the transport must be replaced after a failed exchange.
     */
    private var broken = false

    override suspend fun publish(publication: ByteArray) {
        exchange(1, publication)
    }

    override suspend fun preKeyCount(): Int {
        val count = exchange(7)
        require(count.size == Int.SIZE_BYTES)
        // DataInputStream reads the four bytes big-endian, so bytes 0,0,0,5 give 5; values outside
        // 0 to 100 are rejected.
        return DataInputStream(ByteArrayInputStream(count)).readInt().also {
            require(it >= 0 && it < 101)
        }
    }

    override suspend fun claimPreKey(recipient: DeviceId): ByteArray =
        exchange(2, recipient.value.toByteArray())

    override suspend fun submit(wire: ByteArray): RelayStatus =
        exchange(3, wire).statusValue()

    override suspend fun receive(): List<ByteArray> =
        RelayWire.messages(exchange(4))

    override suspend fun acknowledge(id: String) {
        exchange(5, id.toByteArray())
    }

    override suspend fun status(id: String): RelayStatus =
        exchange(6, id.toByteArray()).statusValue()

    private suspend fun exchange(operation: Int, payload: ByteArray = ByteArray(0)): ByteArray =
        mutex.withLock {
            if (broken) throw EncryptedTransportException()
            try {
                // A timeout raises a cancellation exception, which the catch below treats as
                // breaking the session.
                withTimeout(30_000) {
                    session.send(Frame.Binary(fin = true, data = RelayWire.request(operation, payload)))
                    val response = session.incoming.receive() as? Frame.Binary
                        ?: throw IllegalStateException("Invalid relay response")
                    // A claim answered with the single byte 2 means no pre-key is left.
                    if (operation == 2 && response.data.contentEquals(
                            byteArrayOf(2)
                        )
                    ) throw PreKeyUnavailableException()
                    require(response.data.size in 1 until 2392210)
                    // The first byte 1 marks success; the rest is the payload.
                    require(response.data.first() == 1.toByte())
                    response.data.copyOfRange(1, response.data.size)
                }
            } catch (exception: PreKeyUnavailableException) {
                throw exception
            } catch (exception: CancellationException) {
                broken = true
                throw exception
            } catch (exception: Exception) {
                // Other errors, including failed require checks, break the session and surface as
                // a generic transport error.
                broken = true
                throw EncryptedTransportException()
            }
        }

    private fun ByteArray.statusValue(): RelayStatus {
        // Example: a payload of the single byte 1 selects RelayStatus.values()[1]; any other
        // length or value fails.
        require(size == 1 && first() in 0 until 2) { "Invalid relay response" }
        return RelayStatus.values()[first().toInt()]
    }
}
