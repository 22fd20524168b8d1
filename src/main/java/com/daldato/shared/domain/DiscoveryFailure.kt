package com.daldato.shared.domain

/**
 * Why a discovery produced no outcome.
 */
enum class DiscoveryFailure {
    /** The request was throttled. */
    RATE_LIMITED,

    /** The service or the network could not be reached. */
    NETWORK,

    /** The query names this member's own account. */
    OWN_ACCOUNT,

    /** The service is unavailable. */
    UNAVAILABLE,
}
