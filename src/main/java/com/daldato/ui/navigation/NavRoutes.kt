/*
 * Keeps the navigation route strings in one object. Each detail route has three parts: a pattern
 * with a brace placeholder, a bare prefix, and a builder function that fills in the path. The ARG
 * keys read those placeholders back out of the path.
 */
package com.daldato.ui.navigation

import com.daldato.ui.settings.SettingsSection

/** One registry for shell destinations, top-level and detail routes. */
object NavRoutes {
  const val CHATS = "chats"
  const val CALLS = "calls"
  const val CONTACTS = "contacts"
  /**
   * Lists the four top-level routes in order. The last two entries are literals that equal
   * CONTACTS and SETTINGS.
   */
  val TOP_LEVEL = listOf(CHATS, CALLS, "contacts", "settings")

  // Detail routes take path arguments.
  const val CHAT_DETAIL_PATTERN = "chat/{conversationId}"
  const val CHAT_DETAIL = "chat"
  const val CHAT_INFO_PATTERN = "chatinfo/{conversationId}"
  const val CHAT_INFO = "chatinfo"
  /**
   * chatDetail("42") gives "chat/42", which matches CHAT_DETAIL_PATTERN with conversationId = 42.
   * The id is inserted as given, with no encoding.
   */
  fun chatDetail(conversationId: String) = "chat/$conversationId"
  fun chatInfo(conversationId: String) = "chatinfo/$conversationId"
  /**
   * Uses the enum constant's name, so the value read back under ARG_SECTION is that name.
   */
  fun settingsSection(section: SettingsSection) = "settings/section/${section.name}"
  const val CONTACT_DETAIL_PATTERN = "contact/{contactId}"
  const val CONTACT_DETAIL = "contact"
  fun contactDetail(contactId: String) = "contact/$contactId"
  const val CALL_RECORD_PATTERN = "callrecord/{callId}"
  const val CALL_RECORD = "callrecord"
  fun callRecord(callId: String) = "callrecord/$callId"
  const val ASSISTANT = "assistant"
  const val COMMUNITIES = "communities"
  const val SETTINGS = "settings"
  const val SETTINGS_SECTION_PATTERN = "settings/section/{section}"
  const val SETTINGS_SECTION = "settings/section"
  const val NEW_GROUP = "new-group"

  // Path-argument keys.
  const val ARG_CONVERSATION_ID = "conversationId"
  /**
   * Each key matches the brace placeholder in its pattern, for example contactId in
   * CONTACT_DETAIL_PATTERN.
   */
  const val ARG_CONTACT_ID = "contactId"
  const val ARG_CALL_ID = "callId"
  const val ARG_SECTION = "section"
}
