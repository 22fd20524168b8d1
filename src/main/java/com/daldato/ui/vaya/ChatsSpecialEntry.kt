package com.daldato.ui.vaya

/** Special entries that the Chats tab can open. */
enum class ChatsSpecialEntry { VAYA, ME }
