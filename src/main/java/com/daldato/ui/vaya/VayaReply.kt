/*
 * Outcome of sending a message: reply text, exhausted allowance, or unavailability.
 */
package com.daldato.ui.vaya

sealed interface VayaReply {
    data class Message(val text: String) : VayaReply

    data object AllowanceExhausted : VayaReply

    data class Unavailable(val reason: String) : VayaReply
}
