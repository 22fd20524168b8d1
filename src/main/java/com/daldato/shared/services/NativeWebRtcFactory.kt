/*
 * Builds a platform WebRTC peer configured with the given ICE servers.
 */
package com.daldato.shared.services

interface NativeWebRtcFactory {
    fun create(servers: List<IceServer>): NativeWebRtcPeer
}
