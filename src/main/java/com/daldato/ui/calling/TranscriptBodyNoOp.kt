/*
 * A Boolean callback that ignores the value it receives.
 */
package com.daldato.ui.calling

private object TranscriptBodyNoOp : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
