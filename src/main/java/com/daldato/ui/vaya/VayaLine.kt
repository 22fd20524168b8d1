package com.daldato.ui.vaya

/** A line in the panel, from the user or from Vaya. */
data class VayaLine(val fromUser: Boolean, val text: String)
