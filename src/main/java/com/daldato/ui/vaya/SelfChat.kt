package com.daldato.ui.vaya

import kotlinx.coroutines.flow.StateFlow

/** Private self-chat surface. It exposes no VAYA/provider operation. */
interface SelfChat {
  /**
   * A StateFlow always holds a current list for the UI to render.
   */
  val items: StateFlow<List<SelfChatItem>>
  /** Item kinds that can be sent as attachments. */
  val supportedAttachments: Set<SelfItemKind>
  suspend fun send(text: String): VayaResult
}
