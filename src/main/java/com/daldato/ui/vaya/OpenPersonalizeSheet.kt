package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

private class OpenPersonalizeSheet(private val sheet: MutableState<VayaSheet?>) : () -> Unit {
    /**
     * Replaces whichever sheet is showing; the menu state is left untouched.
     */
    override fun invoke() { sheet.value = VayaSheet.PERSONALIZE }
}
