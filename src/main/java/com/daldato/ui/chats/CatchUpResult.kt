package com.daldato.ui.chats

/**
 * The outcome of a Catch-up attempt:
 *  - [Summary] — a successful briefing.
 *  - [NothingMeaningful] — nothing in the conversation was worth summarizing.
 *  - [Unavailable] / [Failure] — the attempt could not produce a briefing.
 */
sealed interface CatchUpResult {
    /** A real briefing for the conversation. */
    data class Summary(val summary: CatchUpSummary) : CatchUpResult

    /** Nothing in it was worth summarizing — a decline, not a success. */
    data object NothingMeaningful : CatchUpResult

    /** The capability is present but this attempt can't complete. */
    data class Unavailable(val reason: String) : CatchUpResult

    /** The attempt failed. */
    data class Failure(val message: String) : CatchUpResult
}
