/*
 * Serializable set of five media states: audio and video on or off, plus HELD.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class MediaState { AUDIO_ON, AUDIO_OFF, VIDEO_ON, VIDEO_OFF, HELD }
