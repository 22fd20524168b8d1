package com.daldato.ui.config

/**
 * A resolved release connection: the HTTPS API origin and its paired signaling
 * scheme.
 */
data class ReleaseEndpoint(
    /** The API origin requests are sent to, for example `https://api.release-origin.example`. */
    val https: String,
    /** The signaling origin paired to [https], for example `wss://api.release-origin.example`. */
    val wss: String,
)
