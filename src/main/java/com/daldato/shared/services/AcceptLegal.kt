package com.daldato.shared.services

import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import java.util.UUID

internal suspend fun OnboardingService.acceptLegal(
    confirmed: Boolean,
    applicationVersion: String?,
    displayedVersion: String,
    displayedRevision: Long,
    displayedLocale: String,
    action: LegalAction,
    id: LegalDocumentId,
): LegalAcceptance {
    // Confirmation is checked before the session or catalog is touched, so an unconfirmed call
    // fails the same way whatever the state.
    if (!confirmed) throw OnboardingException(OnboardingFailure.EXPLICIT_CONFIRMATION_REQUIRED)
    applicationVersion?.let {
        // A null version is allowed; otherwise it must be 1 to 80 characters with no control
        // characters.
        require(it.length in 1..80 && it.none { character -> character.isISOControl() })
    }
    val session = principal()
    val document = catalog().single { it.id == id }
    // The user must have seen exactly the revision that is current now
    if (document.version != displayedVersion || document.revision != displayedRevision || document.locale != displayedLocale) {
        throw OnboardingException(OnboardingFailure.DOCUMENT_CHANGED)
    }
    // The action must match the document: ACCEPT when explicit acceptance is required, ACKNOWLEDGE
    // otherwise.
    require(action == if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE)
    database.transaction {
        // single throws unless exactly one stored row has this id, revision and locale.
        val documentKey = q.selectLegalDocuments()
            .executeAsList()
            .single { it.document_id == id.name && it.revision == document.revision && it.locale == document.locale }.document_key
        q.insertLegalAcceptance(
            UUID.randomUUID().toString(),
            session.userId.value,
            "legal:${id.name.lowercase()}",
            now(),
            documentKey,
            action.name,
            applicationVersion,
        )
    }
    // Re-reads history so the returned value is the stored record, not one built locally.
    return history(session.userId).single {
        it.document.id == id && it.document.revision == document.revision && it.document.locale == document.locale
    }
}
