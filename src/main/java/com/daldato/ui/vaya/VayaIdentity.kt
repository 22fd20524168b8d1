package com.daldato.ui.vaya

// ── Identity ─────────────────────────────────────────────────────────────────
enum class VayaIdentity { WOMAN, MAN, NON_BINARY, GENDER_NEUTRAL, DECIDE_LATER }
