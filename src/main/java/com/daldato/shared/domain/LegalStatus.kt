/*
 * Enumerates the six statuses a LegalDocumentState can carry, covering acceptance, reconsent and
 * updates.
 */
package com.daldato.shared.domain

enum class LegalStatus {
    ACCEPTANCE_REQUIRED,
    ACCEPTED_CURRENT,
    RECONSENT_REQUIRED,
    UPDATE_AVAILABLE,
    OPTIONAL,
    UNAVAILABLE,
}
