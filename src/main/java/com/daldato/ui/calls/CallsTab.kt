package com.daldato.ui.calls

/**
 * Which side of the Calls split is showing — RECENT history or the KEYPAD.
 */
internal enum class CallsTab { RECENT, KEYPAD }
