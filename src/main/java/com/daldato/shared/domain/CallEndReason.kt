/*
 * Enumerates the serializable reasons a call ended, such as rejected, missed or failed.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class CallEndReason {
    NORMAL,
    REJECTED,
    MISSED,
    FAILED,
    TRANSFERRED,
}
