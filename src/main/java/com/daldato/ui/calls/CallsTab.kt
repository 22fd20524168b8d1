package com.daldato.ui.calls

/**
 * Being private at top level, this enum is visible only inside this file.
 */
private enum class CallsTab { RECENT, KEYPAD }
