/*
 * Starts an in-process Netty WebSocket server that feeds each binary frame from a device into an
 * EncryptedRelay through RelayWire.dispatch, then drives two WebSocketEncryptedTransport clients
 * against it. Each request goes over the socket and back, so the pre-key publish, count and claim,
 * the envelope submit, receive and acknowledge, and the status lookup are all tested through the
 * wire format.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.SignalCiphertext
import com.daldato.shared.domain.DeviceId
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.routing.routing
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import io.ktor.client.plugins.websocket.WebSockets as ClientWebSockets
import io.ktor.server.websocket.WebSockets as ServerWebSockets

class WebSocketEncryptedTransportTest {
    @Test
    fun everyOperationCrossesTheRelayWire() = runBlocking {
        // The relay turns each path segment into a DeviceId.
        val relay = EncryptedRelay({ DeviceId(it) })
        // Port 0 lets the system pick a free port, which is read back later from the resolved
        // connectors.
        val server = embeddedServer(Netty, port = 0) {
            install(ServerWebSockets)
            routing {
                webSocket("/{device}") {
                    val connection = relay.connect(call.parameters["device"]!!)
                    for (frame in incoming) {
                        val reply = try {
                            // Each reply starts with a status byte: 1 before a dispatch result, 2
                            // when no pre-key is available.
                            byteArrayOf(1) + RelayWire.dispatch(connection, frame.data)
                        } catch (_: PreKeyUnavailableException) {
                            byteArrayOf(2)
                        }
                        send(Frame.Binary(true, reply))
                    }
                }
            }
        }.start()
        val client = HttpClient(OkHttp) { install(ClientWebSockets) }
        try {
            val port = server.engine.resolvedConnectors().first().port
            suspend fun open(name: String) =
                WebSocketEncryptedTransport(DeviceId(name), client.webSocketSession("ws://127.0.0.1:$port/$name"))
            val alice = open("alice")
            val bob = open("bob")
            alice.publish(byteArrayOf(7))
            assertEquals(1, alice.preKeyCount())
            assertArrayEquals(byteArrayOf(7), bob.claimPreKey(alice.device))
            // The only pre-key was used up by the first claim, so a second claim must fail with
            // PreKeyUnavailableException.
            assertTrue(runCatching { bob.claimPreKey(alice.device) }.exceptionOrNull() is PreKeyUnavailableException)
            val envelope = EncryptedEnvelope(UUID.randomUUID().toString(), alice.device, bob.device, SignalCiphertext(2, byteArrayOf(9)))
            assertEquals(RelayStatus.SENT, alice.submit(envelope.encode()))
            assertArrayEquals(envelope.encode(), bob.receive().single())
            bob.acknowledge(envelope.id)
            // After Bob acknowledges the envelope, the status Alice sees moves from SENT to
            // DELIVERED.
            assertEquals(RelayStatus.DELIVERED, alice.status(envelope.id))
        } finally {
            // Runs even when an assertion fails, so the client and server never outlive the test.
            client.close()
            server.stop(0, 0)
        }
    }
}
