package com.daldato.ui.chats

/**
 * One delete option of the given [kind], and whether it is currently [available].
 */
data class DeleteOption(val kind: DeleteKind, val available: Boolean)
