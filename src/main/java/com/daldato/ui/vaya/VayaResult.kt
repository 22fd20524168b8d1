/*
 * Outcome of actions with no payload: completed, or unavailable with a reason.
 */
package com.daldato.ui.vaya

sealed interface VayaResult {
    data object Done : VayaResult
    data class Unavailable(val reason: String) : VayaResult
}
