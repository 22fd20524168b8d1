/*
 * Holds the persona settings that are sent with messages and saved through VayaService; every
 * field has a default, so VayaPersona() describes a warm close friend named Vaya.
 */
package com.daldato.ui.vaya

import com.daldato.ui.localization.AppLanguage

data class VayaPersona(
    val name: String = DEFAULT_NAME,
    val identity: VayaIdentity = VayaIdentity.DECIDE_LATER,
    val ageRange: VayaAgeRange = VayaAgeRange.NO_PREFERENCE,
    val relationship: VayaRelationship = VayaRelationship.CLOSE_FRIEND,
    val personality: Set<VayaPersonality> = setOf(VayaPersonality.WARM),
    val style: VayaConversationStyle = VayaConversationStyle.BALANCED,
    val expression: VayaExpression = VayaExpression.BALANCED,
    val language: AppLanguage? = null,
    val memory: VayaMemoryPreference = VayaMemoryPreference.ASK_FIRST,
) {
    /** The trimmed name, or the default name when it is blank. */
    val displayName: String get() = name.trim().ifEmpty { DEFAULT_NAME }

    companion object {
        /**
         * Nothing in this class applies the limit, so name itself can exceed it unless callers
         * shorten it.
         */
        const val MAX_NAME = 24
        const val DEFAULT_NAME = "Vaya"
    }
}
