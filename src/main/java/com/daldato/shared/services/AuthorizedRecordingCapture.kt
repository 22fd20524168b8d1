/*
 * Suspending capture keyed by call id; stop returns the captured bytes.
 */
package com.daldato.shared.services

interface AuthorizedRecordingCapture {
    suspend fun start(callId: String)
    suspend fun stop(callId: String): ByteArray
}
