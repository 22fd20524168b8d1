package com.daldato.ui.vaya

/** Marks the intro as done for this session. */
private object MarkIntroDone : () -> Unit {
    /**
     * Repeated calls do no harm, because this only ever sets the flag to true.
     */
    override fun invoke() { VayaSession.introDone = true }
}
