/*
 * Callback that does nothing, for places requiring a no-argument action.
 */
package com.daldato.ui.vaya

internal object VayaBubbleNoOp : () -> Unit {
    override fun invoke() = Unit
}
