/*
 * Enumerates the failure reasons an OnboardingException can carry; each constant's name becomes
 * that exception's message.
 */
package com.daldato.shared.domain

enum class OnboardingFailure {
    IDENTITY_REQUIRED,
    IDENTITY_UNAVAILABLE,
    DOCUMENTS_UNAVAILABLE,
    DOCUMENT_CHANGED,
    EXPLICIT_CONFIRMATION_REQUIRED,
    PROFILE_REQUIRED,
    SETUP_REQUIRED,
    CONSENT_REQUIRED,
    INVALID_INPUT,
    STORAGE_FAILURE,
}
