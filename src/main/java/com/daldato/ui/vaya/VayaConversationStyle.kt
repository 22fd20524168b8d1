package com.daldato.ui.vaya

// ── Conversation style / expression ──────────────────────────────────────────
enum class VayaConversationStyle { CASUAL, BALANCED, DEEP }
