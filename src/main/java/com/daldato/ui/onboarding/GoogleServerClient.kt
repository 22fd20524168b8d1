package com.daldato.ui.onboarding

/**
 * Validates the Google OAuth web client ID. Only the expected public client-identifier
 * shape is accepted.
 */
object GoogleServerClient {
    /**
     * Digits, a hyphen, lowercase alphanumerics, then the fixed domain. matches needs the whole
     * string, so trailing text fails.
     */
    private val format = Regex("[0-9]{1,40}-[a-z0-9]{1,64}\\.apps\\.googleusercontent\\.com")

    /** Returns the trimmed [value] only when it is a valid Google web client identifier; otherwise `null`. */
    fun parse(value: String?): String? = value?.trim()?.takeIf(format::matches)

    /** The client ID built into the app. */
    fun fromBuild(): String? = parse("000000000000-placeholder.apps.googleusercontent.com")
}
