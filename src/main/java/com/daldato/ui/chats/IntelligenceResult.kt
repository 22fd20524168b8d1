package com.daldato.ui.chats

/**
 * Result of an explain or translate request: the produced [Text], an [Unavailable] reason when
 * the feature can't run, or a [Failure] message.
 */
sealed interface IntelligenceResult {
    /**
     * Refer to it as IntelligenceResult.Text where Compose's Text is also imported.
     */
    data class Text(val text: String) : IntelligenceResult
    data class Unavailable(val reason: String) : IntelligenceResult
    data class Failure(val message: String) : IntelligenceResult
}
