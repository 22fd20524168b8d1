package com.daldato.ui.vaya

/** One remembered thing. */
data class VayaMemoryEntry(val id: String, val text: String)
