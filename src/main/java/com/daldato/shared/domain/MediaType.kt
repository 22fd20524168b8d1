/*
 * Serializable set of five media kinds: image, video, document, voice and thumbnail.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class MediaType { IMAGE, VIDEO, DOCUMENT, VOICE, THUMBNAIL }
