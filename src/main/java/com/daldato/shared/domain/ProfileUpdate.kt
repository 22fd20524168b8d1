/*
 * Carries a partial profile change in which a null field means that field is left as is.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdate(
    val displayName: String? = null,
    val preferredLanguage: LanguageCode? = null,
    val myThought: String? = null,
    val clearMyThought: Boolean = false,
) {
    /**
     * Returns true if any field is non-null or clearMyThought is set, so EMPTY yields false.
     */
    fun hasChanges(): Boolean =
        displayName != null ||
            preferredLanguage != null ||
            myThought != null ||
            clearMyThought

    companion object {
        val EMPTY = ProfileUpdate()
    }
}
