/*
 * Describes whether this is a development build and, optionally, its version name.
 */
package com.daldato.ui.onboarding

data class BuildInfo(
    val isDevelopmentBuild: Boolean,
    val versionName: String? = null,
)
