/*
 * Enumerates six media connection phases, declared in order from NEW to CLOSED.
 */
package com.daldato.shared.domain

enum class MediaConnectionPhase {
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED,
    CLOSED,
}
