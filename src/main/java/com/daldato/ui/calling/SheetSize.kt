package com.daldato.ui.calling

/** Panel sizes. */
internal enum class SheetSize { HALF, FULL }
