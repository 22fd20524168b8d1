package com.daldato.ui.onboarding

import android.content.Context

/**
 * Android [BuildInfo] with fixed values; [current] does not read from the context.
 */
object AndroidBuildInfo {
    /**
     * The context is unused; every call returns the same non-debug values.
     */
    fun current(context: Context): BuildInfo =
        BuildInfo(
            isDevelopmentBuild = false,
            versionName = "0.1.0-alpha.2",
        )
}
