/*
 * Enumerates transcript states: off, requested by either side, active, or unavailable.
 */
package com.daldato.shared.services

enum class TranscriptPhase {
    OFF,
    ASKED_BY_ME,
    ASKED_BY_PEER,
    ACTIVE,
    UNAVAILABLE,
}
