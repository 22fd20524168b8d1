/*
 * Holds validated settings for checking Google ID tokens: main client id, optional desktop client
 * id, allowed authorized parties and clock skew. The constructor rejects malformed values.
 * fromEnvironment builds an instance from environment variables and returns null when the audience
 * variable is unset or blank.
 */
package com.daldato.shared.services

/** Administrative trust anchor for Google OIDC. Secrets never enter logs. */
public class GoogleOidcConfiguration(
    public val audience: String,
    public val authorizedParties: Set<String> = emptySet(),
    public val clockSkewSeconds: Long = 60L,
    public val desktopAudience: String? = null,
) {
    init {
        require(isClientId(audience)) { "Invalid Google OIDC audience" }
        require(authorizedParties.all(::isClientId)) { "Invalid Google OIDC authorized party" }
        // The desktop audience must differ from the main one because the verifier chooses its azp
        // rule by equality with audience.
        require(desktopAudience == null || (isClientId(desktopAudience) && desktopAudience != audience)) {
            "Invalid Google Desktop OIDC audience"
        }
        // Skew is limited to 0 through 300 seconds.
        require(clockSkewSeconds in 0..300)
    }

    public override fun toString(): String = "GoogleOidcConfiguration(redacted)"

    public companion object {
        public const val PROVIDER: String = "google"
        public const val JWKS_URL: String = "https://www.googleapis.com/oauth2/v3/certs"
        public val ISSUERS: Set<String> = setOf("https://accounts.google.com", "accounts.google.com")

        /**
         * Example: "123-abc.apps.googleusercontent.com" matches, while uppercase letters or a
         * missing numeric prefix fail.
         */
        private fun isClientId(value: String): Boolean =
            value.matches(Regex("[0-9]{1,40}-[a-z0-9]{1,64}\\.apps\\.googleusercontent\\.com"))

        public fun fromEnvironment(
            values: Map<String, String> = System.getenv(),
        ): GoogleOidcConfiguration? {
            val audience = values["SAATVA_GOOGLE_OIDC_AUDIENCE"]?.trim()?.takeIf(String::isNotEmpty)
                ?: return null
            // Comma-separated, trimmed, blanks dropped; an unset variable gives an empty set,
            // which turns off the azp check for the main audience.
            val parties = values["SAATVA_GOOGLE_OIDC_AUTHORIZED_PARTIES"].orEmpty()
                .split(',').map(String::trim).filter(String::isNotEmpty).toSet()
            // Malformed values throw IllegalArgumentException from init rather than returning
            // null, and skew keeps its default of 60.
            return GoogleOidcConfiguration(
                audience = audience,
                authorizedParties = parties,
                desktopAudience = values["SAATVA_GOOGLE_OIDC_DESKTOP_AUDIENCE"]
                    ?.trim()?.takeIf(String::isNotEmpty),
            )
        }
    }
}
