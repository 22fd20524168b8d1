/*
 * Checks an ICE server entry when it is built. Each URL must be a stun, stuns, turn or turns URL
 * with a bare host and an optional port. Any TURN URL needs a username and a credential. Bad input
 * throws IllegalArgumentException.
 */
package com.daldato.shared.services

import java.net.URI

class IceServer(
    val urls: List<String>,
    val username: String? = null,
    val credential: String? = null,
    val expiresAt: Long? = null
) {
    init {
        require(urls.size in 1..8)
        urls.forEach { url ->
            require(url.length in 1..512 && url.none { it.isWhitespace() || it.isISOControl() })
            val scheme = url.substringBefore(':')
            require(scheme in setOf("stun", "stuns", "turn", "turns"))
            val authority = url.substringAfter(':').substringBefore('?')
            // The text between the scheme and the query is parsed as an https authority, so
            // userinfo, a path, a fragment or port 0 fails; turn:host:3478 yields port 3478, and
            // -1 means no port.
            val uri = URI("https://$authority")
            require(
                !uri.host.isNullOrBlank() &&
                    uri.rawUserInfo == null &&
                    uri.path.isNullOrEmpty() &&
                    uri.rawFragment == null &&
                    uri.port in -1..65535 &&
                    uri.port != 0
            )
            val query = url.substringAfter('?', "")
            // Only turn and turns URLs may have a query, and it must be exactly transport=udp or
            // transport=tcp.
            require('?' !in url || (
                scheme in setOf("turn", "turns") &&
                    query in setOf("transport=udp", "transport=tcp")
            ))
            require(scheme != "turns" || query != "transport=udp")
        }
        // A list with only STUN URLs may leave out both the username and the credential.
        require(urls.none { it.startsWith("turn:") || it.startsWith("turns:") } || (!username.isNullOrBlank() && !credential.isNullOrBlank()))
        require(username == null || (username.length in 1..512 && username.none(Char::isISOControl)))
        require(credential == null || (credential.length in 1..4096 && credential.none(Char::isISOControl)))
        require(expiresAt == null || expiresAt > 0)
    }

    /**
     * Keeps the username and credential out of any logged text.
     */
    override fun toString(): String =
        "IceServer(redacted)"
}
