/*
 * Disposable effect result that, on dispose, zero-fills the photo bytes returned by readPhoto.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class PhotoWipeEffect(
    private val photo: MutableState<ByteArray?>,
) : DisposableEffectResult {

    override fun dispose() {
        // A null photo is skipped.
        readPhoto(photo)?.fill(0)
    }
}
