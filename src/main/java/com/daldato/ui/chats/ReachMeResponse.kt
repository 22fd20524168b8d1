package com.daldato.ui.chats

internal enum class ReachMeResponse { CALL_NOW, IN_15_MIN, LATER }
