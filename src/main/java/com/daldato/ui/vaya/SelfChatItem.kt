/*
 * Holds one self-chat entry: its id, its kind and its shown text.
 */
package com.daldato.ui.vaya

data class SelfChatItem(val id: String, val kind: SelfItemKind, val text: String)
