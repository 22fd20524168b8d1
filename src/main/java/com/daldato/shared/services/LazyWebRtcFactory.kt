/*
 * Defers opening the native WebRTC factory until the first create call, and close releases it.
 */
package com.daldato.shared.services

import java.io.Closeable

internal class LazyWebRtcFactory(
    private val open: () -> NativeWebRtcFactory
) : NativeWebRtcFactory, Closeable {
    private var opened: NativeWebRtcFactory? = null

    @Synchronized private fun native(): NativeWebRtcFactory =
        opened ?: open().also { opened = it }

    override fun create(servers: List<IceServer>): NativeWebRtcPeer =
        native().create(servers)

    @Synchronized
    override fun close() {
        (opened as? Closeable)?.close()
        // Clearing the field lets a later create open a new factory.
        opened = null
    }
}
