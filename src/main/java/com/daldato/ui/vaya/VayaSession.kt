package com.daldato.ui.vaya

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Lightweight in-memory holder for the Saatva AI (Vaya) session — persona,
 * intro state, temporary toggle, and the on-screen transcript lines.
 * Survives recomposition; resets on process death.
 */
object VayaSession {
    var persona: VayaPersona by mutableStateOf(VayaPersona())
    var introDone: Boolean by mutableStateOf(false)
    /**
     * Private/temporary mode: the on-screen thread is cleared whenever this
     * flag is switched. Off by default.
     */
    private var temporaryState: Boolean by mutableStateOf(false)
    var temporary: Boolean
        get() = temporaryState
        set(value) {
            // Only clear when the flag actually changes — re-asserting the same
            // value (e.g. a recomposition re-running set()) must not wipe an
            // in-progress real thread.
            if (value != temporaryState) {
                // Cleared before the flag flips, so anyone reading the new value afterward already
                // finds an empty list.
                lines.clear()
                temporaryState = value
            }
        }
    var mode: VayaMode by mutableStateOf(VayaMode.TALK)
    /**
     * Never reassigned, only mutated in place, so clearing keeps the same list instance that every
     * holder of this reference observes.
     */
    val lines: SnapshotStateList<VayaLine> = mutableStateListOf()
}
