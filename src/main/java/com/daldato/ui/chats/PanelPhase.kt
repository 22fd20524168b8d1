package com.daldato.ui.chats

/** What the panel is currently showing. */
enum class PanelPhase {
    /** The request is in progress. */
    PROCESSING,

    /** Completed with a result. */
    RESULT,

    /** A failed request. */
    FAILURE,

    /** The data could not be read. */
    UNAVAILABLE,

    /** A completed request that had nothing to show. */
    NOTHING,
}
