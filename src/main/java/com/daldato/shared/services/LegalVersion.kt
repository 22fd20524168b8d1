package com.daldato.shared.services

/**
 * One legal document's version, revision and locale as consent is recorded against it.
 */
data class LegalVersion(val version: String, val revision: Long, val locale: String)
