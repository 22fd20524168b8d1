package com.daldato.ui.calls

/**
 * One key in the telephone grid: the symbol actually dialed and the
 * conventional letter cluster shown under it.
 */
internal class DialKey(val symbol: Char, val letters: String)
