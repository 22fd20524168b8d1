package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Mentions, links, hashtags and language hints attached to a message. */
@Serializable
data class MessageMetadata(
    val mentions: List<UserId>,
    val links: List<String>,
    val hashtags: List<String>,
    val languageHints: List<LanguageCode>,
)
