package com.daldato.ui.config

/**
 * The release origin baked into the Android distribution. It goes through the
 * same strict parsing as any other origin, so private or tunnel hosts are
 * rejected.
 */
object AndroidReleaseEndpoint {
    /** The public release origin for this build, or `null` if it fails parsing. */
    fun current(): ReleaseEndpoint? = ReleaseEndpoints.parse(PRODUCTION_ORIGIN)

    /**
     * Must be in origin shape, or current() returns null.
     */
    private const val PRODUCTION_ORIGIN = "https://api.release-origin.example"
}
