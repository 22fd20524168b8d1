/*
 * Holds which special Chats entry is targeted, as observable Compose state that starts at VAYA.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Transient UI navigation state. */
object ChatsSpecialEntryState {
  var target by mutableStateOf(ChatsSpecialEntry.VAYA)
}
