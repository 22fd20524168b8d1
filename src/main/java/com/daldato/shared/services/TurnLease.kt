/*
 * Carries the serializable TURN grant produced by issue; expiresAt is in milliseconds, and
 * iceServer() repackages all four fields for connection setup.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/** Short-lived TURN grant; [toString] is redacted. */
@Serializable
class TurnLease(
    val urls: List<String>,
    val username: String,
    val credential: String,
    val expiresAt: Long,
) {
    fun iceServer(): IceServer = IceServer(urls, username, credential, expiresAt)
    override fun toString(): String = "TurnLease(redacted)"
}
