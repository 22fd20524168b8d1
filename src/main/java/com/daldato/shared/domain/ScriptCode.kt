/*
 * Enum of writing-script codes; kotlinx.serialization encodes each entry by its name by default.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public enum class ScriptCode {
    DEVANAGARI,
    LATIN,
    TAMIL,
    TELUGU,
    BENGALI,
    GURMUKHI,
    GUJARATI,
    KANNADA,
    MALAYALAM,
    ORIYA,
    ARABIC,
    UNKNOWN,
}
