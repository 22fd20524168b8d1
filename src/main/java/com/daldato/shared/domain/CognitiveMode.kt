package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Disabled, on-device, or enhanced.
 */
@Serializable
enum class CognitiveMode { OFF, ON_DEVICE, ENHANCED }
