package com.daldato.ui.calling

/** Panel sizes. */
private enum class SheetSize { HALF, FULL }
