package com.daldato.ui.chats

/**
 * The delete options for a whole multi-selection, computed from every selected message:
 *  - [DeleteKind.FOR_ME] is always offered.
 *  - [DeleteKind.FOR_EVERYONE] (covers both delete-for-everyone and admin moderation)
 *    is offered when at least one selected message offers a for-everyone kind, and is
 *    available only when ALL selected messages offer one and the context allows it for each.
 *  - [mixed] is true when only some of the selected messages offer a for-everyone kind.
 */
data class BulkDeleteOptions(
    val options: List<DeleteOption>,
    val mixed: Boolean,
)
