package com.daldato.ui.calling

import androidx.compose.runtime.staticCompositionLocalOf

/** The renderer for call video surfaces; null where no media engine is present. */
val LocalCallVideoRenderer = staticCompositionLocalOf(LocalCallVideoRendererDefault)

/**
 * Default value for the call video renderer local: no renderer.
 */
internal object LocalCallVideoRendererDefault : () -> CallVideoRenderer? {
    /**
     * Callers must handle null, as the default supplies no renderer.
     */
    override fun invoke(): CallVideoRenderer? = null
}
