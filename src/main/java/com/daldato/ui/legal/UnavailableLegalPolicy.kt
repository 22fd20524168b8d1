/*
 * Legal policy whose refresh does nothing and which publishes no document.
 */
package com.daldato.ui.legal

internal object UnavailableLegalPolicy : LegalPolicy {
    override suspend fun refresh() = Unit

    override fun published(document: LegalDocument): PublishedLegalDocument? = null
}
