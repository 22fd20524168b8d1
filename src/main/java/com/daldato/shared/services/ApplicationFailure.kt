/*
 * Declares a fixed set of failure kinds as plain constants without data.
 */
package com.daldato.shared.services

public enum class ApplicationFailure {
    UNAUTHORIZED,
    BLOCKED,
    EXPIRED,
    IDENTITY_CHANGED,
    CRYPTO,
    TRANSPORT,
    INVALID_INPUT,
    UNAVAILABLE,
}
