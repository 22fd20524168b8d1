/*
 * Declares the five serializable kinds an attachment can be.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class AttachmentKind { IMAGE, VIDEO, DOCUMENT, AUDIO, VOICE }
