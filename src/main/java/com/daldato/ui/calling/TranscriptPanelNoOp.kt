/*
 * A Boolean callback whose body is empty, so every value is ignored.
 */
package com.daldato.ui.calling

private object TranscriptPanelNoOp : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
