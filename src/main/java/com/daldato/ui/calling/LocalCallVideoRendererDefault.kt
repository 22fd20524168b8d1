package com.daldato.ui.calling

/**
 * Default value for the call video renderer local: no renderer.
 */
internal object LocalCallVideoRendererDefault : () -> CallVideoRenderer? {
    /**
     * Callers must handle null, as the default supplies no renderer.
     */
    override fun invoke(): CallVideoRenderer? = null
}
