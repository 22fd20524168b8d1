/*
 * Describes one call participant for the UI; audioMuted and videoOn are nullable and default to
 * null rather than false.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

@Serializable
data class CallParticipantUi(
    val id: String,
    val name: String,
    val isLocal: Boolean,
    val connected: Boolean = false,
    val audioMuted: Boolean? = null,
    val videoOn: Boolean? = null,
)
