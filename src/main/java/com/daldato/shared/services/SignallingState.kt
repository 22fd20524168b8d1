/*
 * Serializable call states, encoded by name, so renaming one changes the serialized value.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class SignallingState {
    OUTGOING,
    INCOMING,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    REJECTED,
    CANCELLED,
    ENDED,
    FAILED,
}
