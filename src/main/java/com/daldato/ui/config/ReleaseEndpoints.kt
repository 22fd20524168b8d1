package com.daldato.ui.config

/**
 * Strict parsing of the release endpoint origin accepted by the distribution
 * builds. Reachability is never part of validation.
 */
object ReleaseEndpoints {
    // A dotted public hostname with an optional port, exactly in origin shape.
    // This rejects URLs, paths, and query or fragment suffixes outright.
    private val origin =
        Regex("^https://((?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63})(?::([0-9]{1,5}))?/?$")

    val blockedSuffixes =
        listOf(
            ".local",
            ".localhost",
            ".internal",
            ".invalid",
            ".test",
            ".lan",
            ".home.arpa",
            ".elb.amazonaws.com",
            ".compute.amazonaws.com",
            ".compute-1.amazonaws.com",
            ".ngrok.io",
            ".ngrok.app",
            ".ngrok.dev",
            ".ngrok-free.app",
            ".ngrok-free.dev",
            ".trycloudflare.com",
            ".loca.lt",
            ".localtunnel.me",
            ".serveo.net",
            ".serveousercontent.com",
            ".localhost.run",
            ".lhr.life",
            ".devtunnels.ms",
        )

    /**
     * Parses [raw] into a release endpoint, or `null` when it is blank,
     * malformed, or targets a private, tunnel, or control-ingress host. The
     * loopback host is also rejected.
     */
    fun parse(raw: String?): ReleaseEndpoint? {
        // Input is trimmed and lowercased before matching because the pattern accepts only
        // lowercase. Null or blank input returns null.
        val value = raw?.trim()?.lowercase()?.ifEmpty { return null } ?: return null
        val match = origin.matchEntire(value) ?: return null
        val host = match.groupValues[1]
        if (host == "localhost") return null
        // Each suffix keeps its leading dot, so only subdomains of these names match.
        if (blockedSuffixes.any { host.endsWith(it) }) return null
        // The pattern caps the port at five digits, so toIntOrNull always succeeds. The range
        // check still rejects 0 and 65536 to 99999.
        val port = match.groupValues[2].ifEmpty { null }?.toIntOrNull()
        if (port != null && port !in 1..65535) return null
        val authority = if (port == null || port == 443) host else "$host:$port"
        return ReleaseEndpoint(https = "https://$authority", wss = "wss://$authority")
    }
}
