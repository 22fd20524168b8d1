package com.daldato.ui.vaya

/** What Vaya remembers. */
enum class VayaMemoryPreference { REMEMBER, ASK_FIRST, OFF }
