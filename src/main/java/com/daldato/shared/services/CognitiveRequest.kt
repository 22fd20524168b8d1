/*
 * Pairs a capability with its context text; query and targetLanguage may be null.
 */
package com.daldato.shared.services

data class CognitiveRequest(
    val capability: CognitiveCapability,
    val context: String,
    val query: String?,
    val targetLanguage: String?,
)
