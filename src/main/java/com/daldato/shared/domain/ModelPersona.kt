/*
 * Holds the AI-side profile as a serializable value whose init block checks every field, so
 * building a persona with an unlisted choice throws IllegalArgumentException.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

// The app's AI-side profile. Choices are fixed string values plus a short display name.
@Serializable
data class ModelPersona(
    val name: String = "Vaya",
    /** WOMAN, MAN, NON_BINARY, GENDER_NEUTRAL, or DECIDE_LATER. */
    val identity: String = "DECIDE_LATER",
    /** YOUNG_ADULT, ADULT, MATURE, or NO_PREFERENCE. */
    val ageRange: String = "NO_PREFERENCE",
    val relationship: String = "CLOSE_FRIEND",
    val personality: Set<String> = setOf("WARM"),
    val style: String = "BALANCED",
    val expression: String = "BALANCED",
    val language: LanguageCode = LanguageCode.ENG,
    val memory: String = "ASK_FIRST",
) {
    init {
        // The name needs non-blank text, at most 80 characters and no control characters; "Vaya\n"
        // fails on the newline.
        require(name.isNotBlank() && name.length <= 80 && name.none(Char::isISOControl))
        require(identity in setOf("WOMAN", "MAN", "NON_BINARY", "GENDER_NEUTRAL", "DECIDE_LATER"))
        require(ageRange in setOf("YOUNG_ADULT", "ADULT", "MATURE", "NO_PREFERENCE"))
        require(relationship in setOf("CLOSE_FRIEND", "LISTENER", "THOUGHT_PARTNER", "MENTOR", "MOTIVATOR"))
        // Several traits may be combined, but at least one is required: an empty set throws, as
        // does any unlisted trait.
        require(personality.isNotEmpty() && personality.all { it in setOf("WARM", "WITTY", "CALM", "THOUGHTFUL") })
        require(style in setOf("CASUAL", "BALANCED", "DEEP"))
        require(expression in setOf("LOW", "BALANCED", "HIGH"))
        require(memory in setOf("REMEMBER", "ASK_FIRST", "OFF"))
    }
}
